/*
 * Plain bean that pairs a uid with a touid, an Integer type and recName, recTime and recStatus,
 * with only getters and setters.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB marshals this as a userHistory element with children that follow the getter/setter pairs.
 * recTime, as a Date, is written as an XML dateTime, and null properties are omitted.
 */
@XmlRootElement(name="userHistory")
public class UserHistory {
	
	private Integer uhid;
	private Integer uid;
	private Integer touid;
	private Integer type;
	private String recName;
	private Date recTime;
	private String recStatus;
	public Integer getTouid() {
		return touid;
	}
	public void setTouid(Integer touid) {
		this.touid = touid;
	}
	public Integer getUhid() {
		return uhid;
	}
	public void setUhid(Integer uhid) {
		this.uhid = uhid;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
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
