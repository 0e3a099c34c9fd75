// Stand-in for the Baidu location SDK (device location service): one location fix.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private int locType;
	private String addrStr;

	/** A fix from the named provider (e.g. "gps"), with no coordinates yet. */
	public BDLocation(String provider) {
		this.locType = "gps".equals(provider) ? LocationClient.TYPE_GPS : LocationClient.TYPE_NETWORK;
	}

	BDLocation(double latitude, double longitude, int locType, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
