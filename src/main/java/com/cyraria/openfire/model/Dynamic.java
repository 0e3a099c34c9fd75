package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Place summary; toXML writes only some of its fields.
 */
@XmlRootElement(name="dynamic")
public class Dynamic {
	private Integer aid;
	private String location;
	private String address;
	private Integer visitorCount;
	private Integer commentCount;
	private Double latitude;
	private Double longitude;
	private String manorId;
	private String manor;
	private Integer uid;
	private String userName;
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return the manorId
	 */
	public String getManorId() {
		return manorId;
	}
	/**
	 * @param manorId the manorId to set
	 */
	public void setManorId(String manorId) {
		this.manorId = manorId;
	}
	/**
	 * @return the manor
	 */
	public String getManor() {
		return manor;
	}
	/**
	 * @param manor the manor to set
	 */
	public void setManor(String manor) {
		this.manor = manor;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Must stay in the same order and length as values in toXML; visitorCount, commentCount,
	 * manorId and manor are never written.
	 */
	private  static String[] labels={"aid","address","latitude","longitude","location","uid","userName"};
	/**
	 * @return the aid
	 */
	public Integer getAid() {
		return aid;
	}
	/**
	 * @param aid the aid to set
	 */
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	/**
	 * @return the visitorCount
	 */
	public Integer getVisitorCount() {
		return visitorCount;
	}
	/**
	 * @param visitorCount the visitorCount to set
	 */
	public void setVisitorCount(Integer visitorCount) {
		this.visitorCount = visitorCount;
	}
	/**
	 * @return the commentCount
	 */
	public Integer getCommentCount() {
		return commentCount;
	}
	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * @return the uid
	 */
	public Integer getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	/**
	 * to xml message
	 */
	public String toXML(){
		StringBuffer sb=new StringBuffer();
		Object[] values={aid,address,latitude,longitude,location,uid,userName};
		sb.append("<notice>");
		for(int i=0;i<labels.length;i++){
			// Checking against the empty string first also works on null; empty strings and nulls
			// both give no element.
			if(!"".equals(values[i]) && values[i]!=null){
				sb.append("<");
				sb.append(labels[i]+">");
					if(values[i] instanceof String ){
						// A CDATA end marker inside the string is split across two sections.
						sb.append("<![CDATA[");
						sb.append(String.valueOf(ModelUtil.toString(values[i])).replace("]]>", "]]]]><![CDATA[>"));
						sb.append("]]>");
					}else{
						sb.append(ModelUtil.toString(values[i]));
					}
	
					sb.append("</");
					sb.append(labels[i]);
					sb.append(">");
			}
		}
		sb.append("</notice>");
		return sb.toString();
	}
	
	
	
	
	
	
	
}
