/*
 * Holds one merchant discount offer as a bean that JAXB can bind under merchantDiscount: product,
 * prices, validity dates, use window, quantity limits, location, contact fields and usage rules.
 * toXML hand-builds that root from 31 labels paired by index with a local values array. city, uid,
 * the rec fields, msgdesc, saleticketID and the rule list are outside that list and are carried
 * only through getters, setters and JAXB.
 */
package com.cyraria.openfire.model;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "merchantDiscount")
public class MerchantDiscount {
	/**
	 * Output order for toXML. Each label must sit at the same index as its field in the values
	 * array there, and both arrays hold 31 entries.
	 */
	private static String[] labels = { "mcdid", "mcid", "type", "image",
			"imageSrc", "productName", "description", "code", "effectiveDate",
			"expirationDate", "ruleRequired", "originalPrice",
			"discountPrice", "useStartTime", "useEndTime", "useStartTimeStr",
			"useEndTimeStr", "pushStartDate", "quantity", "maxUserGet",
			"status", "barCodeType", "hotImageSrc", "name", "location",
			"longitude", "latitude", "addressName", "relationmail",
			"discountExplain", "relationmobile" };

	private Integer mcdid;
	private Integer mcid;
	private Integer type;
	/**
	 * city and uid have no label, so toXML leaves them out. Putting them in that XML needs a label
	 * and a value at matching positions.
	 */
	private Integer city;
	private Integer uid;
	private String barCodeType;
	private String productName;
	private String description;
	private String discountExplain;
	private String code;
	/**
	 * Stored as given; no check here keeps effectiveDate before expirationDate.
	 */
	private Date effectiveDate;
	private Date expirationDate;
	/**
	 * ruleRequired is a String written as a CDATA section, while discountRules below is a separate
	 * list that toXML never touches.
	 */
	private String ruleRequired;
	/**
	 * Prices are wrapper Doubles: null when unset, and then skipped by toXML. A price of 0.0 is
	 * still written as an element.
	 */
	private Double originalPrice;
	private Double discountPrice;
	private String recName;
	private Date recTime;
	private String recStatus;
	private String image;
	private String imageSrc;
	/**
	 * The Date fields and their Str variants are set independently, and nothing here derives one
	 * from the other. toXML writes both pairs when present.
	 */
	private Date useStartTime;
	private Date useEndTime;
	private String useStartTimeStr;
	private String useEndTimeStr;
	private String addressName;
	private String location;
	private Double longitude;
	private Double latitude;
	private Date pushStartDate;
	/**
	 * quantity and maxUserGet are stored as given. No check here ties maxUserGet to quantity or
	 * rejects negatives.
	 */
	private Integer quantity;
	private Integer maxUserGet;
	private String status;
	private String hotImageSrc;// 热门店铺特卖图片
	private String name;
	private String relationmail;// 分店邮箱
	private String relationmobile;// 分店电话
	/**
	 * setDiscountRules keeps the list by reference, so the caller and this object share it. toXML
	 * does not serialize it.
	 */
	private List<MerchantDiscountRule> discountRules;// 商家特卖券使用规则对象
	private String msgdesc;
	private String saleticketID; // 商家特卖券ID
	
	

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}

	public String getSaleticketID() {
		return saleticketID;
	}

	public void setSaleticketID(String saleticketID) {
		this.saleticketID = saleticketID;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public String getDiscountExplain() {
		return discountExplain;
	}

	public void setDiscountExplain(String discountExplain) {
		this.discountExplain = discountExplain;
	}

	public String getRelationmail() {
		return relationmail;
	}

	public void setRelationmail(String relationmail) {
		this.relationmail = relationmail;
	}

	public String getMsgdesc() {
		return msgdesc;
	}

	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getHotImageSrc() {
		return hotImageSrc;
	}

	public void setHotImageSrc(String hotImageSrc) {
		this.hotImageSrc = hotImageSrc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getBarCodeType() {
		return barCodeType;
	}

	public void setBarCodeType(String barCodeType) {
		this.barCodeType = barCodeType;
	}

	public Integer getMcdid() {
		return mcdid;
	}

	public void setMcdid(Integer mcdid) {
		this.mcdid = mcdid;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getRuleRequired() {
		return ruleRequired;
	}

	public void setRuleRequired(String ruleRequired) {
		this.ruleRequired = ruleRequired;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public Date getPushStartDate() {
		return pushStartDate;
	}

	public void setPushStartDate(Date pushStartDate) {
		this.pushStartDate = pushStartDate;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getMaxUserGet() {
		return maxUserGet;
	}

	public void setMaxUserGet(Integer maxUserGet) {
		this.maxUserGet = maxUserGet;
	}

	public String getUseStartTimeStr() {
		return useStartTimeStr;
	}

	public void setUseStartTimeStr(String useStartTimeStr) {
		this.useStartTimeStr = useStartTimeStr;
	}

	public String getUseEndTimeStr() {
		return useEndTimeStr;
	}

	public void setUseEndTimeStr(String useEndTimeStr) {
		this.useEndTimeStr = useEndTimeStr;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored list itself, which may be null; adding to it changes this discount's
	 * rules.
	 */
	public List<MerchantDiscountRule> getDiscountRules() {
		return discountRules;
	}

	public void setDiscountRules(List<MerchantDiscountRule> discountRules) {
		this.discountRules = discountRules;
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		// The same 31 fields in label order. effectiveDate, expirationDate, useStartTime,
		// useEndTime and pushStartDate are passed as Date objects and formatted by
		// ModelUtil.toString below.
		Object[] values = { mcdid, mcid, type, image, imageSrc, productName,
				description, code, effectiveDate, expirationDate,
				ruleRequired, originalPrice, discountPrice, useStartTime,
				useEndTime, useStartTimeStr, useEndTimeStr, pushStartDate,
				quantity, maxUserGet, status, barCodeType, hotImageSrc, name,
				location, longitude, latitude, addressName, relationmail,
				discountExplain, relationmobile };
		sb.append("<merchantDiscount>");
		for (int i = 0; i < labels.length; i++) {
			// Nulls and "" are dropped. With only mcdid and productName set, the output holds just
			// those two elements, mcdid first, in label order.
			if (!"".equals(values[i]) && values[i] != null) {
				sb.append("<");
				sb.append(labels[i] + ">");
				if (values[i] instanceof String) {
					sb.append("<![CDATA[");
					// Splitting each ]]> as ]]]]><![CDATA[> ends the section inside the terminator
					// and reopens it, so a description containing ]]> parses back intact.
					sb.append(ModelUtil.toString(values[i]).replace("]]>",
							"]]]]><![CDATA[>"));
					sb.append("]]>");

				} else {
					// Numbers and Dates take this branch with no CDATA wrapper, so their text is
					// whatever ModelUtil.toString produces.
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
		}
		sb.append("</merchantDiscount>");
		return sb.toString();
	}

}
