/*
 * Holds everything shown for one membership card a user has, as a JAXB bean rooted at the userVip
 * element: several ids, card and merchant text, share and entry flags, barcode data, balances,
 * position and a validity period. It is a pure data holder with no computation, so which fields
 * are filled and how flag values are interpreted depends entirely on the code that builds and
 * reads it. Every property with a public getter and setter, including idcard, is written when the
 * object is marshalled, and unset ones are simply omitted.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userVip")
public class UserVip {
	/**
	 * The ids are boxed Integers, so a missing id is null rather than 0.
	 */
	private Integer uvid;
	private Integer vid;
	private Integer mcid;
	private Integer cid; //类别id，对应 vip_<cid>.xml
	private Integer aid;
	/**
	 * vway is an unconstrained Integer; its allowed values are set by the code that writes it.
	 */
	private Integer vway; //vip入口
	private Integer userCount;
	/**
	 * share is an Integer, so any value other than the two listed, or null, is still stored and
	 * its meaning falls to the reader.
	 */
	private Integer share; //分享次数  0 允许  1不允许
	/**
	 * barCodeType is an Integer here but a String in UserDiscount; barCode below holds the code
	 * text itself.
	 */
	private Integer barCodeType;
	private String vname;
	/**
	 * vnumber is text, so leading zeros in a card number survive.
	 */
	private String vnumber; //卡号
	private String mname;
	private String idcard;
	private String imageSrc;
	private String merImageSrc;
	private String vtype;
	private String description;
	private String phone;
	private String location;
	/**
	 * useNum and recStatus are Strings even when numeric, so they must be parsed before comparing
	 * as numbers.
	 */
	private String useNum;
	private String recStatus;
	private String advtitle;
	private String advdesc;
	private String msgdesc;
	/**
	 * showmsg and showmessage are two independent fields; setting one leaves the other unchanged.
	 */
	private String showmsg; //审核失败的原因
	private String showmessage;
	private String mcdescription; //类别详情
	/**
	 * vipxml and xmlPath are separate strings; nothing here fills one from the other or reads the
	 * path.
	 */
	private String vipxml;
	private String xmlPath; //用于分享
	private String zipcode;
	private String barCode;
	private String relationmobile;
	private String customDetail;
	private String customDetail2;
	/**
	 * vcardtype is a String flag, so tests against "1" or "0" need equals, and null matches
	 * neither.
	 */
	private String vcardtype; //1:自己卡券 0：cr
	/**
	 * integral and balance are Doubles in binary floating point, so sums such as 0.1 plus 0.2 are
	 * not exact.
	 */
	private Double integral; //积分余额
	private Double balance; //卡金余额
	/**
	 * Coordinates are boxed and may be null; unbox only after checking.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * starttime and endtime are stored without any check that the start comes first.
	 */
	private Date starttime;
	private Date endtime;
	public Integer getUvid() {
		return uvid;
	}
	public void setUvid(Integer uvid) {
		this.uvid = uvid;
	}
	public Integer getVid() {
		return vid;
	}
	public void setVid(Integer vid) {
		this.vid = vid;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	public Integer getAid() {
		return aid;
	}
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	public Integer getVway() {
		return vway;
	}
	public void setVway(Integer vway) {
		this.vway = vway;
	}
	public Integer getUserCount() {
		return userCount;
	}
	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}
	public Integer getShare() {
		return share;
	}
	public void setShare(Integer share) {
		this.share = share;
	}
	public Integer getBarCodeType() {
		return barCodeType;
	}
	public void setBarCodeType(Integer barCodeType) {
		this.barCodeType = barCodeType;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
	public String getVnumber() {
		return vnumber;
	}
	public void setVnumber(String vnumber) {
		this.vnumber = vnumber;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getImageSrc() {
		return imageSrc;
	}
	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
	public String getMerImageSrc() {
		return merImageSrc;
	}
	public void setMerImageSrc(String merImageSrc) {
		this.merImageSrc = merImageSrc;
	}
	public String getVtype() {
		return vtype;
	}
	public void setVtype(String vtype) {
		this.vtype = vtype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getUseNum() {
		return useNum;
	}
	public void setUseNum(String useNum) {
		this.useNum = useNum;
	}
	public String getRecStatus() {
		return recStatus;
	}
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}
	public String getAdvtitle() {
		return advtitle;
	}
	public void setAdvtitle(String advtitle) {
		this.advtitle = advtitle;
	}
	public String getAdvdesc() {
		return advdesc;
	}
	public void setAdvdesc(String advdesc) {
		this.advdesc = advdesc;
	}
	public String getMsgdesc() {
		return msgdesc;
	}
	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}
	public String getShowmsg() {
		return showmsg;
	}
	public void setShowmsg(String showmsg) {
		this.showmsg = showmsg;
	}
	public String getShowmessage() {
		return showmessage;
	}
	public void setShowmessage(String showmessage) {
		this.showmessage = showmessage;
	}
	public String getMcdescription() {
		return mcdescription;
	}
	public void setMcdescription(String mcdescription) {
		this.mcdescription = mcdescription;
	}
	public String getVipxml() {
		return vipxml;
	}
	public void setVipxml(String vipxml) {
		this.vipxml = vipxml;
	}
	public String getXmlPath() {
		return xmlPath;
	}
	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getCustomDetail() {
		return customDetail;
	}
	public void setCustomDetail(String customDetail) {
		this.customDetail = customDetail;
	}
	public String getCustomDetail2() {
		return customDetail2;
	}
	public void setCustomDetail2(String customDetail2) {
		this.customDetail2 = customDetail2;
	}
	public String getVcardtype() {
		return vcardtype;
	}
	public void setVcardtype(String vcardtype) {
		this.vcardtype = vcardtype;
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
	public Date getStarttime() {
		return starttime;
	}
	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}
	public Date getEndtime() {
		return endtime;
	}
	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
}
