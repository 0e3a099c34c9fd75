/*
 * Represents a discount a user holds, as a JAXB bean rooted at the userDiscount element: ids,
 * product text, a barcode, two prices and several time fields. The class keeps no rules between
 * fields; activation state, price relation and the ordering of dates are all left to the code that
 * fills it.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userDiscount")
public class UserDiscount {
	private Integer udid;
	private Integer mcdid;
	private Integer type;
	/**
	 * actived stays an Integer rather than a boolean, so any number or null can be stored and the
	 * reading code decides which values count as activated.
	 */
	private Integer actived; //是否已激活
	private String productName;
	private String description;
	private String imageSrc;
	private String ruleRequired;
	/**
	 * barCodeType is a String here, while UserVip keeps its barCodeType as an Integer, so moving a
	 * value between them needs conversion.
	 */
	private String barCodeType;
	private String code;
	/**
	 * Prices are Doubles held in binary floating point, so 0.1 is not exact; nothing here requires
	 * discountPrice to be below originalPrice.
	 */
	private Double originalPrice;
	private Double discountPrice;
	/**
	 * Two separate windows are kept, effective to expiration and use start to use end, and neither
	 * is checked for order or overlap.
	 */
	private Date effectiveDate;
	private Date expirationDate;
	private Date useStartTime;
	private Date useEndTime;
	/**
	 * activetime is independent of actived; setting one never updates the other.
	 */
	private Date activetime; //激活时间
	public Integer getUdid() {
		return udid;
	}
	public void setUdid(Integer udid) {
		this.udid = udid;
	}
	public Integer getMcdid() {
		return mcdid;
	}
	public void setMcdid(Integer mcdid) {
		this.mcdid = mcdid;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getActived() {
		return actived;
	}
	public void setActived(Integer actived) {
		this.actived = actived;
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
	public String getRuleRequired() {
		return ruleRequired;
	}
	public void setRuleRequired(String ruleRequired) {
		this.ruleRequired = ruleRequired;
	}
	public String getBarCodeType() {
		return barCodeType;
	}
	public void setBarCodeType(String barCodeType) {
		this.barCodeType = barCodeType;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Double getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(Double originalPrice) {
		this.originalPrice = originalPrice;
	}
	public Double getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(Double discountPrice) {
		this.discountPrice = discountPrice;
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
	public Date getUseStartTime() {
		return useStartTime;
	}
	public void setUseStartTime(Date useStartTime) {
		this.useStartTime = useStartTime;
	}
	public Date getUseEndTime() {
		return useEndTime;
	}
	public void setUseEndTime(Date useEndTime) {
		this.useEndTime = useEndTime;
	}
	public Date getActivetime() {
		return activetime;
	}
	public void setActivetime(Date activetime) {
		this.activetime = activetime;
	}
}
