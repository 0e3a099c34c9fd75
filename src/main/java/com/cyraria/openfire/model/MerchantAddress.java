/*
 * Bean linking an mcid to an aid, with rec name, time and status, bound by JAXB under
 * merchantAddress. Unlike Merchant, it has no hand-written toXML.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "merchantAddress")
public class MerchantAddress {

	private Integer mcid;
	private Integer aid;
	private String recName;
	private Date recTime;
	private String recStatus;

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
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

	/**
	 * Keeps the caller's Date object itself, so later changes to that Date show up here.
	 */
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
