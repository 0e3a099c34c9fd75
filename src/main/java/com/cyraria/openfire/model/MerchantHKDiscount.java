/*
 * Plain data bean for one discount offer: merchant name, product, picture path, location text,
 * contact number, coordinates and validity period, mapped by JAXB to a merchantHKDiscount element.
 * Every field is a reference type and null until set, so no coordinate or date can be assumed
 * present.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Element names come from the public getter and setter pairs, so mname, imagesrc and
 * relationmobile are the names used in the XML.
 */
@XmlRootElement(name="merchantHKDiscount")
public class MerchantHKDiscount {
	private Integer hid;
	private Integer cid;
	private String mname;
	private String productName;
	private String description;
	private String imagesrc;
	private String location;
	private String addressName;
	private String url;
	private String relationmobile;
	/**
	 * The coordinates are nullable, and SystemUtil.getDistanceOfTwoPoints takes longitude before
	 * latitude, so getLongitude must be passed first.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * JAXB maps java.util.Date fields to xsd:dateTime text, so these two carry full timestamps,
	 * not just days.
	 */
	private Date effectiveDate;
	private Date expirationDate;
	public Integer getHid() {
		return hid;
	}
	public void setHid(Integer hid) {
		this.hid = hid;
	}
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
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
	public String getAddressName() {
		return addressName;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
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
}
