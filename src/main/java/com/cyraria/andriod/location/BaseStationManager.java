/*
 * Looks up the current cell tower position once per init call. CellInfoManager supplies the
 * towers, CellLocationManager.cellJson formats them, and lookup posts them to the location
 * service. The single shared instance keeps the last latitude and longitude as strings, which are
 * null before init or after a failed lookup.
 */
package com.cyraria.andriod.location;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基站定位：读取当前基站并取得其经纬度
 */
public class BaseStationManager {

	private static BaseStationManager instance;

	private CellInfoManager cellInfo;
	private String latitude;
	private String longitude;

	private BaseStationManager(Context c) {
		cellInfo = new CellInfoManager(c);
	}

	public static synchronized BaseStationManager getInstance(Context c) {
		if (instance == null) {
			// Holds the application context, so the singleton never keeps an Activity alive.
			instance = new BaseStationManager(c.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Blocks on an HTTP request inside lookup, so call it off the main thread.
	 */
	public void init() throws Exception {
		JSONObject join = new JSONObject();
		join.put("version", "1.1.0");
		JSONArray towers = new JSONArray();
		for (CellIDInfo info : cellInfo.getCellInfo()) {
			towers.put(CellLocationManager.cellJson(info));
		}
		join.put("cell_towers", towers);
		// With no towers, the request still goes out with an empty array.
		double[] point = CellLocationManager.lookup(join);
		latitude = point == null ? null : String.valueOf(point[0]);
		longitude = point == null ? null : String.valueOf(point[1]);
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
