/*
 * Carries one recommend record as a JAXB-bound bean rooted at the recommend element, pairing
 * several Integer ids with display fields such as name, image source and phone. It only stores and
 * returns values; whatever type and status mean is decided by the code that fills and reads it.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="recommend")
public class Recommend {
	private Integer rid;
	/**
	 * The ids and type are boxed Integers, so an absent value stays null and is left out of the
	 * marshalled XML instead of turning into 0.
	 */
	private Integer type;
	private Integer oid;
	private Integer uid;
	private Integer ouid;
	private String name;
	private String username;
	private String imagesrc;
	private String phone;
	/**
	 * status is text while type is a number, so comparisons on status need equals rather than ==.
	 */
	private String status;
	private Date recTime;
	public Integer getRid() {
		return rid;
	}
	public void setRid(Integer rid) {
		this.rid = rid;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getOid() {
		return oid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getOuid() {
		return ouid;
	}
	public void setOuid(Integer ouid) {
		this.ouid = ouid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getImagesrc() {
		return imagesrc;
	}
	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
}
