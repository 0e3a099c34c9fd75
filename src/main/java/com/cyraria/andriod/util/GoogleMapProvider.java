/*
 * Fetches places near a point for a keyword, ranked by distance, from the Places nearby search,
 * and pages them locally. Each call makes one request, so start indexes into that single
 * response's results array. Each result becomes a GoogleAddress, with the distance from the search
 * point computed and formatted through SystemUtil.
 */
package com.cyraria.andriod.util;

import com.cyraria.andriod.model.GoogleAddress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 谷歌地点搜索：查找某点附近的地点
 */
public class GoogleMapProvider {

	// 谷歌地点搜索的key，使用前需替换
	private static final String KEY = "YOUR_GOOGLE_API_KEY";

	private static final int PAGE_SIZE = 10;

	// 按距离排序，返回第start条起的一页（10条），失败返回null
	public static List<GoogleAddress> getMapAddress(String keyword, double longitude, double latitude, int start) {
		try {
			String url = "http://maps.googleapis.com/maps/api/place/nearbysearch/json?language=zh-CN&rankby=distance&location="
					+ latitude + "," + longitude + "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&key=" + KEY;
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(20000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				sb.append(s);
			}
			reader.close();
			JSONArray results = new JSONObject(sb.toString()).getJSONArray("results");
			List<GoogleAddress> list = new ArrayList<GoogleAddress>();
			// start 10 returns results 10 to 19; a start at or past the array length gives an
			// empty list, not null.
			for (int i = start; i < results.length() && i < start + PAGE_SIZE; i++) {
				JSONObject place = results.getJSONObject(i);
				JSONObject point = place.getJSONObject("geometry").getJSONObject("location");
				GoogleAddress address = new GoogleAddress();
				// A missing name or vicinity becomes an empty string, but a missing geometry
				// throws and the whole call returns null.
				address.setName(place.optString("name"));
				address.setLocation(place.optString("vicinity"));
				address.setLatitude(String.valueOf(point.getDouble("lat")));
				address.setLongitude(String.valueOf(point.getDouble("lng")));
				// The computed distance is truncated to an int before SystemUtil.getDistance
				// formats it.
				address.setDistance(SystemUtil.getDistance((int) SystemUtil.getDistanceOfTwoPoints(longitude, latitude,
						point.getDouble("lng"), point.getDouble("lat"))));
				list.add(address);
			}
			return list;
		} catch (Exception e) {
			SystemUtil.Log(e);
			return null;
		}
	}
}
