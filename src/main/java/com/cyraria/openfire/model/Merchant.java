/*
 * Holds one merchant as a bean that JAXB can bind under merchant: ids, names, address,
 * coordinates, contact fields and discount links. toXML hand-builds the same root from 29 labels
 * paired by index with a local values array, and only those 29 fields are written. The linked
 * UserDiscount and MerchantDiscount objects, the two counts, hasRead, isvip, isdiscount and
 * several text fields stay out of it. topStr depends on call order, because setTopStr prefixes
 * whatever top holds at that moment.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "merchant")
public class Merchant {
	/**
	 * This order is the output order and must match the values array in toXML entry for entry.
	 * Adding a field means adding it at the same index in both arrays, or every later tag takes
	 * the wrong value.
	 */
	private static String[] labels = { "mcid", "pmcid", "aid", "cid", "name",
			"nickname", "addressName", "top", "topStr", "image", "longitude",
			"latitude", "location", "uid", "status", "relationname",
			"relationmobile", "relationmsn", "relationqq", "relationmail",
			"range", "province", "city", "pname", "ismenu" ,"username" ,"mcdescription" ,"imagesrc" ,"servicedetail"};

	private Integer mcid;
	private Integer pmcid;
	private Integer aid;
	private Integer cid;
	private String name;
	private String nickname;
	private String addressName;
	private String recName;
	private Date recTime;
	private String recStatus;
	private Double longitude;
	private Double latitude;
	private String location;
	private String image;
	/**
	 * Starting as "" means getTopStr returns non-null even if setTopStr was never called. toXML
	 * skips it either way.
	 */
	private String topStr = "";
	/**
	 * userdiscount, merchantDiscount and the two counts below have no label, so toXML never writes
	 * them. They travel only through getters, setters and JAXB.
	 */
	private UserDiscount userdiscount;
	private Integer userdiscountCount;
	private Integer merchantDiscountCount;
	private MerchantDiscount merchantDiscount;
	private Double range;
	private Integer uid;
	private String status;
	private String relationname;
	private String relationmobile;
	private String relationmsn;
	private String relationqq;
	private String relationmail;
	private String province;
	private Integer city;
	private String lastDateStr;
	private String cname;
	private String msgdesc;
	private Integer isvip;
	private Integer isdiscount;
	private String telphone;
	private String code;
	private String pname;
	private Integer ismenu;
	/**
	 * lat and log are separate from latitude and longitude. No setter here copies one pair into
	 * the other, and only latitude and longitude reach toXML.
	 */
	private Double lat;
	private Double log;
	private String username;
	private String mcdescription;
	private String imagesrc;
	private String servicedetail;
	/**
	 * Defaults to false, not null, until setHasRead is called. Like recName, cname, msgdesc and
	 * the other unlabelled fields, toXML never writes it.
	 */
	private Boolean hasRead = false;
	private Integer top;

	public String getServicedetail() {
		return servicedetail;
	}

	public void setServicedetail(String servicedetail) {
		this.servicedetail = servicedetail;
	}

	public Double getLog() {
		return log;
	}

	public void setLog(Double log) {
		this.log = log;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Integer getIsmenu() {
		return ismenu;
	}

	public void setIsmenu(Integer ismenu) {
		this.ismenu = ismenu;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getMcdescription() {
		return mcdescription;
	}

	public void setMcdescription(String mcdescription) {
		this.mcdescription = mcdescription;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getIsvip() {
		return isvip;
	}

	public void setIsvip(Integer isvip) {
		this.isvip = isvip;
	}

	public Integer getIsdiscount() {
		return isdiscount;
	}

	public void setIsdiscount(Integer isdiscount) {
		this.isdiscount = isdiscount;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getMsgdesc() {
		return msgdesc;
	}

	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public Double getRange() {
		return range;
	}

	public void setRange(Double range) {
		this.range = range;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getLastDateStr() {
		return lastDateStr;
	}

	public void setLastDateStr(String lastDateStr) {
		this.lastDateStr = lastDateStr;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRelationname() {
		return relationname;
	}

	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}

	public String getRelationmsn() {
		return relationmsn;
	}

	public void setRelationmsn(String relationmsn) {
		this.relationmsn = relationmsn;
	}

	public String getRelationqq() {
		return relationqq;
	}

	public void setRelationqq(String relationqq) {
		this.relationqq = relationqq;
	}

	public String getRelationmail() {
		return relationmail;
	}

	public void setRelationmail(String relationmail) {
		this.relationmail = relationmail;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Integer getPmcid() {
		return pmcid;
	}

	public void setPmcid(Integer pmcid) {
		this.pmcid = pmcid;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Returns the wrapper Boolean, so it is null after setHasRead(null) despite the false default.
	 */
	public Boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(Boolean hasRead) {
		this.hasRead = hasRead;
	}

	/**
	 * Returns the stored object itself, so changes made through it are visible in this merchant.
	 */
	public UserDiscount getUserdiscount() {
		return userdiscount;
	}

	public void setUserdiscount(UserDiscount userdiscount) {
		this.userdiscount = userdiscount;
	}

	public Integer getUserdiscountCount() {
		return userdiscountCount;
	}

	public void setUserdiscountCount(Integer userdiscountCount) {
		this.userdiscountCount = userdiscountCount;
	}

	public Integer getMerchantDiscountCount() {
		return merchantDiscountCount;
	}

	public void setMerchantDiscountCount(Integer merchantDiscountCount) {
		this.merchantDiscountCount = merchantDiscountCount;
	}

	public MerchantDiscount getMerchantDiscount() {
		return merchantDiscount;
	}

	public void setMerchantDiscount(MerchantDiscount merchantDiscount) {
		this.merchantDiscount = merchantDiscount;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public Integer getTop() {
		return top;
	}

	public void setTop(Integer top) {
		this.top = top;
	}

	/**
	 * Returns the stored topStr, which already carries the top prefix added by the setter. For
	 * example, with top=3 and setTopStr("x") the stored value is "3x", and the getter returns "3x".
	 */
	public String getTopStr() {
		return topStr;
	}

	public void setTopStr(String topStr) {
		// top is read at call time and concatenated as text, so setTop must run first. With top
		// still null, setTopStr("x") stores "nullx", and a later setTop does not update the stored
		// string.
		this.topStr = top + topStr;
	}

	/**
	 * Produces the same tagged layout as the other models. topStr is read from the field directly,
	 * so its output matches what the getter returns. Null values and "" are omitted, while
	 * top=0 or range=0.0 are still written.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		// The fields are wrapper types, so an unset number is null here and is skipped below
		// instead of being written as 0.
		Object[] values = { mcid, pmcid, aid, cid, name, nickname, addressName,
				top, topStr, image, longitude, latitude, location, uid, status,
				relationname, relationmobile, relationmsn, relationqq,
				relationmail, range, province, city, pname, ismenu ,username, mcdescription, imagesrc, servicedetail};
		sb.append("<merchant>");
		for (int i = 0; i < labels.length; i++) {
			// An element is emitted only when its value is non-null and not "". For example,
			// mcid=7 with name="" and every other field unset yields just the mcid element between
			// <merchant> and </merchant>.
			if (!"".equals(values[i]) && values[i] != null) {
				sb.append("<");
				sb.append(labels[i] + ">");
				if (values[i] instanceof String) {
					sb.append("<![CDATA[");
					// Each ]]> inside the text is split as ]]]]><![CDATA[>, so the CDATA section
					// closes and reopens around it. A name of x]]>y therefore parses back as
					// x]]>y.
					sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
					sb.append("]]>");

				} else {
					// Integers and Doubles such as top, range, longitude and city land here. They
					// go out through ModelUtil.toString with neither CDATA nor escaping.
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
		}
		sb.append("</merchant>");
		return sb.toString();
	}

}
