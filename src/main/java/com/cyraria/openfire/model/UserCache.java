/*
 * Bean linking a uid to an mcid and a cid, with a type, the last load time and rec fields. JAXB
 * binds it under userCache, and it has no hand-written XML output. Every field is a wrapper type,
 * so any value never set stays null rather than 0.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userCache")
public class UserCache {
	private Integer ucid;
	private Integer uid;
	//商家客户表中的客户id
	private Integer cid;
	//类型
	private Integer type;
	//商家id
	private Integer mcid;
	//最后加载时间
	private Date lastLoadTime;
	private String recName;
	private Date recTime;
	private String recStatus;
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public Integer getUcid() {
		return ucid;
	}
	public void setUcid(Integer ucid) {
		this.ucid = ucid;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Date getLastLoadTime() {
		return lastLoadTime;
	}
	public void setLastLoadTime(Date lastLoadTime) {
		this.lastLoadTime = lastLoadTime;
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
