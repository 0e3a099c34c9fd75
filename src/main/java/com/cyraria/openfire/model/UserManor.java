/*
 * Records one manor position as a JAXB bean rooted at the userManor element: a name, a text
 * location, coordinates and a time, with no checks.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userManor")
public class UserManor {
	private String addressName;
	private String location;
	private Double latitude;
	private Double longitude;
	/**
	 * time is a java.util.Date, so it is a mutable instant with no time zone of its own.
	 */
	private Date time;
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
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
}
