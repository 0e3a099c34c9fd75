/*
 * Carries one nearby place from GoogleMapProvider: the name and vicinity address from the search
 * result, the coordinates as strings, and the distance from the search point already formatted for
 * display.
 */
package com.cyraria.andriod.model;

/**
 * 附近地点：名称、距离（已格式化）、经纬度、地址
 */
public class GoogleAddress {
	private String name;
	private String distance;
	private String latitude;
	private String longitude;
	private String location;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
