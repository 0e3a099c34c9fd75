package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Advertisement record bound to the advertising element.
 */
@XmlRootElement(name="advertising")
public class Advertising {

	
	private Integer adid;
	private Integer aduid;
	/**
	 * message is stored as given and may be null.
	 */
	private String message;
	/**
	 * messageURL and imageURL are plain strings with no format check.
	 */
	private String messageURL;
	private String imageURL;
	/**
	 * Unlike Address, these coordinates are stored as given, with no rounding.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * Radius is kept alongside the position; its unit is not set here.
	 */
	private Double radius;
	private String recName;
	private Date recTime;
	private String recStatus;
	/**
	 * @return the adid
	 */
	public Integer getAdid() {
		return adid;
	}
	/**
	 * @param adid the adid to set
	 */
	public void setAdid(Integer adid) {
		this.adid = adid;
	}
	/**
	 * @return the aduid
	 */
	public Integer getAduid() {
		return aduid;
	}
	/**
	 * @param aduid the aduid to set
	 */
	public void setAduid(Integer aduid) {
		this.aduid = aduid;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return the messageURL
	 */
	public String getMessageURL() {
		return messageURL;
	}
	/**
	 * @param messageURL the messageURL to set
	 */
	public void setMessageURL(String messageURL) {
		this.messageURL = messageURL;
	}
	/**
	 * @return the imageURL
	 */
	public String getImageURL() {
		return imageURL;
	}
	/**
	 * @param imageURL the imageURL to set
	 */
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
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
	 * @return the radius
	 */
	public Double getRadius() {
		return radius;
	}
	/**
	 * @param radius the radius to set
	 */
	public void setRadius(Double radius) {
		this.radius = radius;
	}
	/**
	 * @return the recName
	 */
	public String getRecName() {
		return recName;
	}
	/**
	 * @param recName the recName to set
	 */
	public void setRecName(String recName) {
		this.recName = recName;
	}
	/**
	 * @return the recTime
	 */
	public Date getRecTime() {
		return recTime;
	}
	/**
	 * @param recTime the recTime to set
	 */
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	/**
	 * @return the recStatus
	 */
	public String getRecStatus() {
		return recStatus;
	}
	/**
	 * @param recStatus the recStatus to set
	 */
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}
	
	
	
	

}
