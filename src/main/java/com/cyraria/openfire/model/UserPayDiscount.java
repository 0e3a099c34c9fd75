/*
 * Describes a paid discount offer as a JAXB bean rooted at the userPayDiscount element, joining
 * merchant details, product text, price and counts, a validity window and a key account pair. It
 * only stores values; totals, remaining stock and date checks are not computed here.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userPayDiscount")
public class UserPayDiscount {
	private Integer mid;
	private Integer pid;
	private Integer mcid;
	private String mname;
	private String imgsrc;
	private String productName;
	private String description;
	/**
	 * price is a Double while paynum and quantity are Integers; no total such as price times
	 * quantity is derived, and nothing bounds paynum by quantity.
	 */
	private Double price;
	private Integer paynum;
	private Integer quantity;
	private String relationmobile;
	private String location;
	/**
	 * mcUrl and location are kept as given, with no URL or address parsing.
	 */
	private String mcUrl;
	private Date effectiveDate;
	private Date expirationDate;
	/**
	 * Like every other property with a public getter and setter, keyAcount and keyPassword are
	 * written into the marshalled XML.
	 */
	private String keyAcount;
	private String keyPassword;
	public Integer getMid() {
		return mid;
	}
	public void setMid(Integer mid) {
		this.mid = mid;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getImgsrc() {
		return imgsrc;
	}
	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Integer getPaynum() {
		return paynum;
	}
	public void setPaynum(Integer paynum) {
		this.paynum = paynum;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMcUrl() {
		return mcUrl;
	}
	public void setMcUrl(String mcUrl) {
		this.mcUrl = mcUrl;
	}
	public Date getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	public Date getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getKeyAcount() {
		return keyAcount;
	}
	public void setKeyAcount(String keyAcount) {
		this.keyAcount = keyAcount;
	}
	public String getKeyPassword() {
		return keyPassword;
	}
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}
}
