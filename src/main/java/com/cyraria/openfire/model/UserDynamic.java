/*
 * Carries a username, an Integer terminal, a device id, an Integer badge and a uid, along with
 * recName, recTime and recStatus. It has only plain getters and setters and no logic of its own.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * By default JAXB binds each public getter/setter pair, so every property becomes a child element
 * of the dynamic root and a null property is left out. The implicit no-argument constructor lets
 * JAXB create instances when unmarshalling.
 */
@XmlRootElement(name="dynamic")
public class UserDynamic {

	private String username;
	private Integer terminal;
	private String deviceid;
	private Integer badge;
	private String recName;  
	private Date recTime;  
	private String recStatus; 
	private Integer uid;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Integer getTerminal() {
		return terminal;
	}
	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public Integer getBadge() {
		return badge;
	}
	public void setBadge(Integer badge) {
		this.badge = badge;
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
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}

}
