/*
 * Finds the device's position from mobile cell data by posting up to two cell towers as JSON to a
 * web location service and reading the latitude and longitude out of the reply. Cell IDs and area
 * codes are gathered by the inner listener into the ci and lac arrays, counted by count. findme
 * then builds the request, blocks on the HTTP call and stores the parsed coordinates in la and lo,
 * which the getters return.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.cyraria.andriod.util.SystemUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位类，把基站信息以JSON形式发送给定位服务，然后解析返回来的JSONObject中的经纬度，获取位置数据
 */
public class LocationMe {

	TelephonyManager manager;
	PhoneStateListener listener;

	/**
	 * Number of cells recorded by CellStateListener. It only grows and stops at 2.
	 */
	int count;
	/**
	 * Coordinates from the last reply that parsed fully. They stay 0.0, or keep earlier values,
	 * when a request fails.
	 */
	double la, lo;
	String mac;
	int[] ci;
	int[] lac;
	int mnc, mcc;
	/**
	 * Raw reply body, stored before any JSON parsing, so it is set even when the coordinates
	 * cannot be read.
	 */
	String result_location;

	public LocationMe() {
		super();
	}

	/**
	 * Runs the HTTP request synchronously on the calling thread, so it must not run on the UI
	 * thread. It also sets manager, which CellStateListener needs before it can unregister itself.
	 */
	public void findme(Context context) {
		manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Ten slots each, but the listener only ever fills indexes 0 and 1.
		ci = new int[10];
		lac = new int[10];

		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://www.google.com/loc/json");
			// 要发送的请求数据，最多包含两个基站
			JSONObject join = new JSONObject();
			join.put("version", "1.1.0");
			join.put("request_address", true);
			join.put("address_language", "en-us");
			JSONArray array = new JSONArray();
			// Sends min(count, 2) towers. With count 0 the cell_towers array is empty; with count
			// 3 only indexes 0 and 1 are sent.
			for (int i = 0; i < ((count < 2) ? count : 2); i++) {
				JSONObject jo = new JSONObject();
				jo.put("cell_id", ci[i]);
				jo.put("location_area_code", lac[i]);
				jo.put("mobile_country_code", mcc);
				jo.put("mobile_network_code", mnc);
				jo.put("age", 0);
				array.put(jo);
			}
			join.put("cell_towers", array);
			StringEntity se = new StringEntity(SystemUtil.isStrNull(join));
			SystemUtil
					.Log("Location send", SystemUtil.isStrNull(join), "i");
			httpPost.setEntity(se);
			HttpResponse httpResponse = client.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));
			String s;
			StringBuffer str_reso = new StringBuffer();
			// Lines are joined with no separator, which is fine for JSON.
			s = buffer.readLine();
			while (s != null) {
				SystemUtil.Log("Locaiton reseive", s, "i");
				str_reso.append(s);
				s = buffer.readLine();
			}
			result_location = SystemUtil.isStrNull(str_reso);
			JSONObject jo = new JSONObject(SystemUtil.isStrNull(str_reso));
			// A reply with no "location" object throws JSONException here, so la and lo stay
			// unchanged.
			jo = (JSONObject) jo.get("location");
			la = jo.getDouble("latitude");
			lo = jo.getDouble("longitude");

		} catch (ClientProtocolException e) {
			SystemUtil.Log(e);
		} catch (IOException e) {
			SystemUtil.Log(e);
		} catch (JSONException e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Records the first two GSM cell locations reported and then stops listening. The cast assumes
	 * a GSM network.
	 */
	class CellStateListener extends PhoneStateListener {

		@Override
		public void onCellLocationChanged(CellLocation location) {
			GsmCellLocation gsmL = (GsmCellLocation) location;
			if (count < 2) {
				ci[count] = gsmL.getCid();
				lac[count] = gsmL.getLac();
				count++;
				gsmL.requestLocationUpdate();
				if (count == 2) {
					// Unregisters once two cells are stored. This uses manager, so findme must
					// have run first.
					manager.listen(this, PhoneStateListener.LISTEN_NONE);
				}
			}
		}

	}

	public double getLa() {
		return la;
	}

	public double getLo() {
		return lo;
	}

}
