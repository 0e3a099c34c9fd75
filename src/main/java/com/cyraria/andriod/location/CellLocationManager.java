/*
 * Builds one JSON request from the current cell towers and Wi-Fi scan results and posts it through
 * lookup. On success it stores the coordinates and calls the subclass's onLocationChanged. start
 * does all this synchronously on the calling thread. cellJson and lookup are static and
 * package-visible, so BaseStationManager can reuse them for tower-only queries.
 */
package com.cyraria.andriod.location;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.cyraria.andriod.util.SystemUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基站和Wifi定位：把基站、热点信息以JSON形式发送给定位服务，取得经纬度后回调onLocationChanged
 */
public abstract class CellLocationManager {

	private CellInfoManager cellInfo;
	private WifiInfoManager wifiInfo;
	/**
	 * Zero until the first successful lookup.
	 */
	private double latitude;
	private double longitude;
	/**
	 * stop clears this flag, so a lookup that finishes after stop neither updates the coordinates
	 * nor calls back.
	 */
	private boolean started;

	public CellLocationManager(Context c, CellInfoManager cell, WifiInfoManager wifi) {
		cellInfo = cell;
		wifiInfo = wifi;
	}

	public abstract void onLocationChanged();

	public void start() {
		started = true;
		try {
			JSONObject join = new JSONObject();
			join.put("version", "1.1.0");
			// Unlike the request in BaseStationManager, this one also asks for an address.
			join.put("request_address", true);
			JSONArray towers = new JSONArray();
			for (CellIDInfo info : cellInfo.getCellInfo()) {
				towers.put(cellJson(info));
			}
			join.put("cell_towers", towers);
			JSONArray wifis = new JSONArray();
			for (ScanResult sr : wifiInfo.getWifiInfo()) {
				JSONObject jo = new JSONObject();
				jo.put("mac_address", sr.BSSID);
				jo.put("signal_strength", sr.level);
				wifis.put(jo);
			}
			join.put("wifi_towers", wifis);
			double[] point = lookup(join);
			if (point != null && started) {
				latitude = point[0];
				longitude = point[1];
				onLocationChanged();
			}
		} catch (Exception e) {
			// Failures inside start are logged and no callback is made.
			SystemUtil.Log(e);
		}
	}

	public void stop() {
		started = false;
	}

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}

	static JSONObject cellJson(CellIDInfo info) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("cell_id", info.cellId);
		jo.put("location_area_code", info.locationAreaCode);
		jo.put("mobile_country_code", info.mobileCountryCode);
		jo.put("mobile_network_code", info.mobileNetworkCode);
		jo.put("age", 0);
		return jo;
	}

	// 请求定位服务，返回 {纬度, 经度}，失败返回null
	static double[] lookup(JSONObject request) {
		try {
			HttpPost httpPost = new HttpPost("http://www.google.com/loc/json");
			httpPost.setEntity(new StringEntity(SystemUtil.isStrNull(request)));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			BufferedReader buffer = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			// Lines are joined without separators before JSON parsing.
			for (String s = buffer.readLine(); s != null; s = buffer.readLine()) {
				sb.append(s);
			}
			buffer.close();
			// A reply without a location object throws and, like network errors, yields null.
			JSONObject jo = new JSONObject(SystemUtil.isStrNull(sb)).getJSONObject("location");
			return new double[] { jo.getDouble("latitude"), jo.getDouble("longitude") };
		} catch (Exception e) {
			SystemUtil.Log(e);
			return null;
		}
	}
}
