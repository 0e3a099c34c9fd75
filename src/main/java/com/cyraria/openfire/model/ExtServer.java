package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Server side data with cMD5, ccode, mcid and vids fields.
 */
@XmlRootElement(name="extServer")
public class ExtServer {
	
 private String cMD5;
 private String ccode;
 private Integer mcid;
 /**
  * vids holds several values in one string.
  */
 private String vids;
 
/**
 * @return the cMD5
 */
public String getcMD5() {
	return cMD5;
}
/**
 * @param cMD5 the cMD5 to set
 */
public void setcMD5(String cMD5) {
	this.cMD5 = cMD5;
}
/**
 * @return the vids
 */
public String getVids() {
	return vids;
}
/**
 * @param vids the vids to set
 */
public void setVids(String vids) {
	this.vids = vids;
}
/**
 * @return the mcid
 */
public Integer getMcid() {
	return mcid;
}
/**
 * @param mcid the mcid to set
 */
public void setMcid(Integer mcid) {
	this.mcid = mcid;
}
public String getCcode() {
	return ccode;
}
public void setCcode(String ccode) {
	this.ccode = ccode;
}
 
 
 

}
