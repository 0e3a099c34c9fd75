/*
 * Bean for an uploaded vip record. It holds a uid, mname and description, start and end times,
 * vtype, vname and vnumber, a realName and phone, front and opposite image sources, a userImage,
 * integral and balance as Doubles, a userCount, recName, recTime and recStatus, and a String cid.
 * JAXB can map it through the getters and setters. toXML writes all twenty-one fields in labels
 * order under a userUploadVip root, omitting nulls and empty Strings and putting Strings in CDATA.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userUploadVip")
public class UserUploadVip {

	private Integer upvid;
	private Integer uid;
	private String mname;
	private String description;
	private Date starttime;
	private Date endtime;
	private String vtype;
	private String vname;
	private String vnumber;
	private String realName;
	private String phone;
	private String frontImageSrc;
	private String oppositeImageSrc;
	private String userImage;
	private Double integral;
	private Double balance;
	private Integer userCount;
	private String recName;  
	private Date recTime;  
	private String recStatus; 
	/**
	 * cid is a String here, unlike the Integer cid in UserPrize, so toXML puts it in CDATA,
	 * whereas an Integer would be written bare.
	 */
	private String cid;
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
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public Integer getUpvid() {
		return upvid;
	}
	public void setUpvid(Integer upvid) {
		this.upvid = upvid;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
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
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFrontImageSrc() {
		return frontImageSrc;
	}
	public void setFrontImageSrc(String frontImageSrc) {
		this.frontImageSrc = frontImageSrc;
	}
	public String getOppositeImageSrc() {
		return oppositeImageSrc;
	}
	public void setOppositeImageSrc(String oppositeImageSrc) {
		this.oppositeImageSrc = oppositeImageSrc;
	}
	public String getUserImage() {
		return userImage;
	}
	public void setUserImage(String userImage) {
		this.userImage = userImage;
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
	public Integer getUserCount() {
		return userCount;
	}
	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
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
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	/**
	 * labels[i] names values[i] in toXML. Both lists must hold the same fields in the same order,
	 * and labels must not be longer than values, or the loop fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] labels = {"upvid","uid","mname","description","starttime","endtime","vtype","vname","vnumber","realName","phone",
		"frontImageSrc","oppositeImageSrc","userImage","integral","balance","userCount","recName","recTime","recStatus","cid"};
	
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();

		// Doubles such as integral and balance are boxed here and go through ModelUtil.toString
		// rather than into CDATA.
		Object[] values = {upvid,uid,mname,description,starttime,endtime,vtype,vname,vnumber,realName,phone,
				frontImageSrc,oppositeImageSrc,userImage,integral,balance,userCount,recName,recTime,recStatus,cid};

		sb.append("<userUploadVip>");

		for(int i=0;i<labels.length;i++)
		{
			// A null field or an empty String yields no element at all, so a reader cannot tell
			// the two apart. A balance of 0.0 is still written.
			if(!"".equals(values[i]) && values[i] != null)
			{
				sb.append("<");
				sb.append(labels[i] + ">");
				// For example, a phone of 12]]>3 is written as <![CDATA[12]]]]><![CDATA[>3]]>, two
				// adjacent sections that read back as the original text.
				if(values[i] instanceof String){
					sb.append("<![CDATA[");
					sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
					sb.append("]]>");
				}
				else
					sb.append(ModelUtil.toString(values[i]));

				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}

		}

		sb.append("</userUploadVip>");

		return sb.toString();
	}
}
