/*
 * Plain JAXB-mapped record with ten private fields, each exposed through a matching getter and
 * setter pair. It has no hand-written XML method. Its XML form therefore comes entirely from JAXB
 * marshalling those accessor pairs under the root element win.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="win")
public class Win {
	
	private Integer wid;
	private String name;
	private String imagesrc;
	private String location;
	private String relationmobile;
	private String relationname;
	private Integer mcid;
	private Integer status; 
	private String rejectdetail;
	/**
	 * With JAXB's default mapping, this java.util.Date is written as an xsd:dateTime value. A null
	 * value omits the element.
	 */
	private Date lastupdate;
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImagesrc() {
		return imagesrc;
	}
	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getRelationname() {
		return relationname;
	}
	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}
	public Integer getWid() {
		return wid;
	}
	public void setWid(Integer wid) {
		this.wid = wid;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getRejectdetail() {
		return rejectdetail;
	}
	public void setRejectdetail(String rejectdetail) {
		this.rejectdetail = rejectdetail;
	}
	public Date getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}
	
	
	
}
