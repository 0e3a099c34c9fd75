/*
 * Describes one special discount offer as a JAXB bean rooted at the specialDiscount element,
 * combining product text, merchant contact details, a map position and a validity window. Values
 * pass through untouched: nothing is parsed, formatted or cross-checked, so keeping the string and
 * Date fields consistent is left to whoever sets them.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="specialDiscount")
public class SpecialDiscount {
	private Integer sid;
	private Integer mcid;
	private String merchantname;
	private String productName;
	private String description;
	private String imageSrc;
	/**
	 * location and addressname are free text, kept apart from the numeric longitude and latitude
	 * below; nothing links the text to the coordinates.
	 */
	private String location;
	private String addressname;
	private String relationmobile;
	/**
	 * useEndTimeStr is a preformatted String held separately from the Date fields, so it is
	 * marshalled exactly as set and is never derived from expirationDate here.
	 */
	private String useEndTimeStr;
	/**
	 * Coordinates are boxed Doubles, so a missing one is null; unboxing it to double without a
	 * null check throws NullPointerException.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * effectiveDate and expirationDate are stored as given, with no check that one precedes the
	 * other.
	 */
	private Date effectiveDate;
	private Date expirationDate;
	public Integer getSid() {
		return sid;
	}
	public void setSid(Integer sid) {
		this.sid = sid;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public String getMerchantname() {
		return merchantname;
	}
	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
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
	public String getImageSrc() {
		return imageSrc;
	}
	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getAddressname() {
		return addressname;
	}
	public void setAddressname(String addressname) {
		this.addressname = addressname;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getUseEndTimeStr() {
		return useEndTimeStr;
	}
	public void setUseEndTimeStr(String useEndTimeStr) {
		this.useEndTimeStr = useEndTimeStr;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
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
