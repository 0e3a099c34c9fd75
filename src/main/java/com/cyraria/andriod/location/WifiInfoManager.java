/*
 * Returns the last Wi-Fi scan results and never null: a null result or an exception gives an empty
 * list.
 */
package com.cyraria.andriod.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi信息管理：读取扫描到的热点
 */
public class WifiInfoManager {

	private WifiManager manager;

	public WifiInfoManager(Context c) {
		// Uses the application context for the Wi-Fi service.
		manager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	// 扫描到的热点（BSSID和信号强度），取不到时为空列表
	public List<ScanResult> getWifiInfo() {
		List<ScanResult> list = null;
		try {
			list = manager.getScanResults();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return list == null ? new ArrayList<ScanResult>() : list;
	}
}
