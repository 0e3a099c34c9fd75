/*
 * Bean recording an amount against a uid, keyed by udid, with rec fields. JAXB binds it under
 * userConsume, and it has no XML method of its own.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userConsume")
public class UserConsume {
	private Integer udid;
	private Integer uid;
 	/**
 	 * This is a boxed Double, so it is null until set. Code that unboxes it must check for null
 	 * first.
 	 */
 	private Double amount; 		
	private String recName;
	private Date recTime;
	private String recStatus;
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	
	public Integer getUdid() {
		return udid;
	}
	public void setUdid(Integer udid) {
		this.udid = udid;
	}
	
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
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
