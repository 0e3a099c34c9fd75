/*
 * Plain bean that records a uuid with an mcid, a remark, a recTime, a userCount, an Integer type,
 * and integral and balance as Doubles. It offers only getters and setters and no toXML method, so
 * its XML form comes only from JAXB.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB maps each getter/setter pair to a child of userVipHistory. integral and balance, as
 * Doubles, are written as xsd:double text, and null ones are left out.
 */
@XmlRootElement(name = "userVipHistory")
public class UserVipHistory {
	
	private Integer uvid;
	private Integer uuid;
	private Integer mcid;
	private String remark;
	private Date recTime;
	private Integer userCount;
	private Integer type; 
	private Double integral;
	private Double balance;
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public Integer getUuid() {
		return uuid;
	}
	public void setUuid(Integer uuid) {
		this.uuid = uuid;
	}
	public Integer getUvid() {
		return uvid;
	}
	public void setUvid(Integer uvid) {
		this.uvid = uvid;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	public Integer getUserCount() {
		return userCount;
	}
	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Double getIntegral() {
		return integral;
	}
	public void setIntegral(Double integral) {
		this.integral = integral;
	}
	public Double getBalance() {
		return balance;
	}
	public void setBalance(Double balance) {
		this.balance = balance;
	}
}
