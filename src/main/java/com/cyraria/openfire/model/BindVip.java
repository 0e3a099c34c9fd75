package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Membership binding record bound to the bindVip element.
 */
@XmlRootElement(name="bindVip")
public class BindVip {
   /**
    * Fields are declared in two groups; mcid and the record fields appear lower down.
    */
   private Integer bmcid;
   private Integer vid;
   private String vnumber;
   private Integer type;
   private String invite;
   private Integer aid;

   /**
    * barCode is kept as a string, so leading zeros stay as given.
    */
   private String barCode;
  
   private String mcname;
   private Integer svid;
   /**
	 * @return the vid
	 */
	public Integer getVid() {
		return vid;
	}
	/**
	 * @param vid the vid to set
	 */
	public void setVid(Integer vid) {
		this.vid = vid;
	}
	public Integer getBmcid() {
	return bmcid;
	}
	public void setBmcid(Integer bmcid) {
		this.bmcid = bmcid;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
   /**
    * These fields belong with the group above.
    */
   private Integer mcid;
   private String recName;
   private Date recTime;
   private String recStatus;


   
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
	public Integer getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	/**
	 * @return the vnumber
	 */
	public String getVnumber() {
		return vnumber;
	}
	/**
	 * @param vnumber the vnumber to set
	 */
	public void setVnumber(String vnumber) {
		this.vnumber = vnumber;
	}
	/**
	 * @return the aid
	 */
	public Integer getAid() {
		return aid;
	}
	/**
	 * @param aid the aid to set
	 */
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	/**
	 * @return the mcname
	 */
	public String getMcname() {
		return mcname;
	}
	/**
	 * @param mcname the mcname to set
	 */
	public void setMcname(String mcname) {
		this.mcname = mcname;
	}
	/**
	 * @return the svid
	 */
	public Integer getSvid() {
		return svid;
	}
	/**
	 * @param svid the svid to set
	 */
	public void setSvid(Integer svid) {
		this.svid = svid;
	}
	/**
	 * invite is stored as given with no check.
	 */
	public String getInvite() {
		return invite;
	}
	public void setInvite(String invite) {
		this.invite = invite;
	}
	public String getRecName() {
		return recName;
	}
	public void setRecName(String recName) {
		this.recName = recName;
	}
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	public String getRecStatus() {
		return recStatus;
	}
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}
	
	   
   
}
