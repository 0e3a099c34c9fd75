/*
 * Finds the device position by trying sources in turn: the last GPS fix, the best enabled
 * provider, the network provider, up to three base-station reads, a wifi/cell listener, and
 * finally LocationMe polling. Results are cached in the static fields location, gpsLocation,
 * cellLocation and wifiLocation, which getLocation reads on later calls. The other methods convert
 * a position to a GeoPoint and resolve an address or city, first through Geocoder and then through
 * an HTTP CSV geocode lookup.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.cyraria.andriod.location.BaseStationManager;
import com.cyraria.andriod.location.CellInfoManager;
import com.cyraria.andriod.location.CellLocationManager;
import com.cyraria.andriod.location.WifiInfoManager;
import com.cyraria.andriod.util.SystemUtil;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class GoogleMapUtil {
	
	protected static Context context;
	
	protected static String serviceName = "location";
	
	/**
	 * Cached position returned by getLocation and getMyLocation; it is recomputed only when it
	 * looks invalid.
	 */
	public static Location location = null;

	public static String latLongString;

	public static Location gpsLocation = null;

	public static Location cellLocation = null;

	public static Location wifiLocation = null;

	/**
	 * converts a Location to a GeoPoint
	 * 
	 * @param Location
	 *            location
	 * @return GeoPoint
	 */
	public static GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		if (location != null) {
			try {
				// GeoPoint stores microdegrees; for example, 22.5 becomes 22500000, and the int
				// cast truncates any fraction.
				double geoLatitude = location.getLatitude() * 1E6;

				double geoLongitude = location.getLongitude() * 1E6;

				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);

			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return gp;
	}

	/**
	 * gets information about place of the GeoPoint
	 * 
	 * @param Context
	 *            cntext
	 * @param GeoPoint
	 *            gp
	 * @return Address
	 */
	public static Address getAddressbyGeoPoint(Context cntext, GeoPoint gp) {
		Address result = null;
		if (gp != null) {
			try {
				// Uses Locale.CHINA for the address text and keeps only the first result.
				Geocoder gc = new Geocoder(cntext, Locale.CHINA);
				double geoLatitude = (gp.getLatitudeE6() / 1E6);

				double geoLongitude = (gp.getLongitudeE6() / 1E6);

				List<Address> lstAddress = gc.getFromLocation(geoLatitude,
						geoLongitude, 1);
				if (lstAddress.size() > 0) {
					result = lstAddress.get(0);
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return result;
	}

	/**
	 * get the Default Location
	 * 
	 * @param Context
	 *            c
	 * @return Location
	 */
	public synchronized static Location getLocation(Context c) {

		try {

			// Recomputes when the cache is null, when either coordinate is zero or below, or when
			// it equals one fixed coordinate pair compared as strings. Any position with a
			// non-positive latitude or longitude therefore counts as missing.
			if ((location == null || location.getLatitude() <= 0 || location
					.getLongitude() <= 0)
					|| ("22.546054".equals(String.valueOf(location
							.getLatitude())) && "114.025974".equals(String
							.valueOf(location.getLongitude())))) {
				context = c;
				location = getInitLocation(c);
			}
		} catch (Exception e) {
			SystemUtil.Log("location", e.getMessage(), "e");
		}

		// The listener in getInitLocation may set wifiLocation after this lookup returns, so a
		// later call can adopt it, but only when no GPS or cell fix exists and both wifi
		// coordinates are positive.
		if (gpsLocation == null && cellLocation == null && wifiLocation != null
				&& wifiLocation.getLatitude() > 0
				&& wifiLocation.getLongitude() > 0) {
			location = wifiLocation;
		}

		return location;
	}
	
	/**
	 * Returns the cache without starting any lookup.
	 */
	public static Location getMyLocation(Context c) {
		return location;
	}

	/**
	 * get the initial Location from the available providers
	 * 
	 * @param Context
	 *            c
	 * @return Location
	 */
	public static Location getInitLocation(Context c) {

		Location lt = null;
		LocationManager locationManager = null;
		try {
			locationManager = (LocationManager) c
					.getSystemService(serviceName);
			/*---Get the lastest location--*/
			gpsLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			lt = gpsLocation;
			// With GPS disabled, the result is null unless the caller is SplashActivity or
			// MessageService; only those callers go on to the other sources.
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				String classname = c.getClass().getName();
				if (!classname
						.equals("com.cyraria.andriod.activity.SplashActivity")
						&& !classname
								.equals("com.cyraria.andriod.activity.service.MessageService")) {
					return null;
				}
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		if (lt == null) {
			// 选择最合适的位置提供器的条件
			Criteria criteria = new Criteria();

			criteria.setAccuracy(Criteria.ACCURACY_FINE);// 精确度
			criteria.setAltitudeRequired(false);// 是否需要提供海拔
			criteria.setBearingRequired(false);// 是否需要提供方向信息
			criteria.setCostAllowed(true);// 设备是否允许造成在经济成本
			criteria.setPowerRequirement(Criteria.POWER_LOW);// 设备能源消耗水平

			if (locationManager != null) {

				// 最好用的定位方式
				String provider = locationManager.getBestProvider(criteria,
						true);

				if (provider != null) {
					gpsLocation = locationManager
							.getLastKnownLocation(provider);
					lt = gpsLocation;
				}

				if (lt == null) {

					lt = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				//i<3是调用基站3次
				for (int j = 0; lt == null && j < 3; j++) {
					try {

						BaseStationManager.getInstance(c).init();

						cellLocation = getLocation(locationManager,
								BaseStationManager.getInstance(c).getLatitude(), BaseStationManager
										.getInstance(c).getLongitude());
						lt = cellLocation;
					} catch (Exception e) {
						SystemUtil.Log(e);
					}
					
				}
				
				if (lt == null) { // 基站不可用的情况下 通过Wifi取的经纬度
					CellInfoManager cellInfo = new CellInfoManager(c);
					WifiInfoManager wifiInfo = new WifiInfoManager(c);
					// This local variable shares the static field's name; the listener writes the
					// static GoogleMapUtil.wifiLocation and then stops itself.
					CellLocationManager wifiLocation = new CellLocationManager(
							c, cellInfo, wifiInfo) {
						@Override
						public void onLocationChanged() {

							SystemUtil.Log("wifi latitude",
									String.valueOf(latitude()),"v");
							SystemUtil.Log("wifi logitude",
									String.valueOf(longitude()),"v");
							GoogleMapUtil.wifiLocation = getLocation(null, String
									.valueOf(latitude()), String
									.valueOf(longitude()));

							stop();
						}
					};

					wifiLocation.start();
					// Reads the static field right away, so lt gets any earlier wifi fix (possibly
					// null); the result of this start arrives later through the callback.
					lt = GoogleMapUtil.wifiLocation; 	
				}
				// 系统定位失败时 web location
				if (lt == null) {
					try {
						// Polls LocationMe up to 10 more times, one second apart, while either
						// coordinate is 0, so this can block for about ten seconds; any exception
						// here is logged and swallowed.
						LocationMe locationMe = new LocationMe();
						locationMe.findme(c);
						lt = getLocation(locationManager,
								String.valueOf(locationMe.getLa()),
								String.valueOf(locationMe.getLo()));
						for (int i = 0; ((lt.getLatitude() == 0) || (lt
								.getLongitude() == 0))
								&& i < 10; i++) {
							lt = getLocation(locationManager,
									String.valueOf(locationMe.getLa()),
									String.valueOf(locationMe.getLo()));
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								SystemUtil.Log(e);
							}
						}
					} catch (Exception e) {
						SystemUtil.Log(e);
					}
				}
			}

		}

		return lt;
	}

	/**
	 * get Location by Coordinates
	 * 
	 * @param LocationManager
	 *            locationManager
	 * @param String
	 *            latitude
	 * @param String
	 *            longitude
	 * @return Location
	 */
	public synchronized static Location getLocation(
			LocationManager locationManager, String latitude, String longitude) {

		// Applies the same rules as BaiduMapUtil.getLocation: null for null, empty, "null" or
		// unparsable input.
		Location lt = new Location(LocationManager.GPS_PROVIDER);
		if (latitude != null && !latitude.equals("null") && !latitude.equals("")
				&& longitude != null && !longitude.equals("null")
				&& !longitude.equals("")) {
			try {
				lt.setLatitude(Double.parseDouble(latitude));
				lt.setLongitude(Double.parseDouble(longitude));
			} catch (Exception e) {
				SystemUtil.Log("Location", "Location's latiude is error",
						"e");
				lt = null;
			}
		} else {
			lt = null;
		}
		return lt;
	}

	public static String geocodeAddr(Double latitude, Double longitude) {
		InputStreamReader insr = null;
		BufferedReader br = null;
		URL myURL = null;
		HttpURLConnection httpsConn = null;
		String addr = "";
		// output xml or csv key 地图授权码
		String url = "http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s";
		// Fills the two %s placeholders with latitude and then longitude.
		url = String.format(url, latitude, longitude);

		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			SystemUtil.Log(e);
			return null;
		}
		try {
			httpsConn = (HttpURLConnection) myURL.openConnection();
			if (httpsConn == null) {
				return addr;
			}
			insr = new InputStreamReader(httpsConn.getInputStream(), "UTF-8");
			br = new BufferedReader(insr);
			String data = null;
			// Only the first CSV line is read; when there are at least three fields and the first
			// is "200", the third field with its quotes removed is the address, for example
			// 200,8,"X" gives X.
			if ((data = br.readLine()) != null) {
				System.out.println(data);
				String[] retList = data.split(",");
				if ((retList.length > 2) && ("200".equals(retList[0]))) {
					addr = retList[2].replace("\"", "");
				} else {
					addr = "";
				}
			}
			insr.close();
		} catch (IOException e) {
			SystemUtil.Log(e);
			// Returns null on a malformed URL or an IOException, and "" when the response is not
			// 200 or is empty.
			return null;
		}finally{
			// Always disconnects and closes the reader, even after an early return.
			if(httpsConn!=null)
				httpsConn.disconnect();
			if(br!=null)
				try {
					br.close();
				} catch (IOException e) {

				}
		}
		return addr;
	}

	/**
	 * 根据经纬度 获得新的城市
	 * 
	 * @param latitude
	 *            Double 纬度
	 * @param longitude
	 *            Double 经度
	 * */
	public static String getAdderssCity(Context contexts, Double latitude,
			Double longitude) {
		List<Address> addList = null;
		Geocoder geo = new Geocoder(contexts);
		try {
			// An IOException leaves addList null, which sends the method to the HTTP geocode
			// branch.
			addList = geo.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			SystemUtil.Log(e);
		}

		if (addList != null && addList.size() > 0) {

			// Checks every result, so the last locality containing 市 wins; its final character is
			// dropped, for example "深圳市" becomes "深圳".
			for (int i = 0; i < addList.size(); i++) {
				Address address = addList.get(i);
				String addresStr = address.getLocality();
				if (!"".equals(addresStr) && addresStr != null) {

					String sub = "市";
					try {
						int index = addresStr.indexOf(sub);
						if (index >= 0) {
							latLongString = addresStr.substring(0, addresStr
									.length() - 1);
						}
					} catch (Exception e) {
						SystemUtil.Log(e);
					}

				}

			}
		} else {
			// Parses the address with the same 省/市 rules as BaiduMapUtil.getAdderssCity.
			String addresStr = geocodeAddr(latitude, longitude);
			if (!"".equals(addresStr) && addresStr != null) {

				String sub = "省";
				int shen = addresStr.indexOf(sub);
				try {
					//定位到市
					if (addresStr.indexOf("市") > 1 && addresStr.length() > 2) {
						if (shen >= 0) {
							GoogleMapUtil.latLongString = addresStr.substring(shen + 1,
									addresStr.indexOf("市"));
						} else {
							GoogleMapUtil.latLongString = addresStr.substring(2,
									addresStr.indexOf("市"));
						}
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}

			}
		}

		// May return a value cached by an earlier call when this call parsed nothing.
		return latLongString;

	}

}
