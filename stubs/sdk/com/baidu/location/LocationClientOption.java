// Stand-in for the Baidu location SDK (device location service): the options of a LocationClient.
package com.baidu.location;

/**
 * Stored only; this stub's client reads nothing but the GPS flag.
 */
public class LocationClientOption {
	private boolean openGps;
	private String coorType;
	private String addrType;
	private int scanSpan;
	private boolean cacheDisabled;
	private int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
