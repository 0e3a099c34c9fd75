/*
 * Configures and starts the Baidu LocationClient held by the application object, and turns an
 * address into a city name. The public static fields location and latLongString are shared state.
 * Nothing in this class assigns location; getAdderssCity only reads it and caches its result in
 * latLongString.
 */
package com.cyraria.andriod.activity.util;

import android.app.Activity;
import android.app.Service;
import android.location.LocationManager;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyraria.andriod.location.Location;
import com.cyraria.andriod.util.SystemUtil;

public class BaiduMapUtil {
	
	protected static String serviceName = "location";
	
	public static BDLocation location;

	public static String latLongString;

	/**
	 * 初始化定位信息
	 */
	public synchronized static void init(Activity c) {
		// Expects the application to be com.cyraria.andriod.location.Location; any other
		// application class makes this cast throw.
		LocationClient mLocClient = ((Location)c.getApplication()).mLocationClient;
		Vibrator mVibrator01=(Vibrator)c.getApplication().getSystemService(Service.VIBRATOR_SERVICE);   
        ((Location)c.getApplication()).mVibrator01=mVibrator01;
		// Options are applied before start so that the first requests use them.
		setLocationOption(mLocClient);
		mLocClient.start();
		mLocClient.requestOfflineLocation();
		 mLocClient.requestLocation();

		mLocClient.requestPoi();
	}
	
	private static void setLocationOption(LocationClient mLocClient) {
		LocationClientOption option = new LocationClientOption();

		
		option.setOpenGps(true);// 打开gps
		
		option.setCoorType("bd09ll");
		option.setAddrType("all");            //返回的定位结果包含地址信息
		// 120000 ms is one location request every two minutes.
		option.setScanSpan(120000); 		  //设置发起定位请求的间隔时间为120000ms
	     option.disableCache(true);            //禁止启用缓存定位
	     option.setPriority(1);
	    
		
		
		
		mLocClient.setLocOption(option);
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
	 * @return BDLocation
	 */
	public synchronized static BDLocation getLocation(
			LocationManager locationManager, String latitude, String longitude) {

		// Returns null when either coordinate is null, empty, the text "null" or unparsable;
		// otherwise it returns a BDLocation tagged with the GPS provider name.
		BDLocation lt = new BDLocation(LocationManager.GPS_PROVIDER);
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

	public static String getAdderssCity() {

		if (BaiduMapUtil.location != null) {

				String addresStr = location.getAddrStr();
				if (!"".equals(addresStr) && addresStr != null) {	

					// With 省 present, the city is the text after it up to 市; for example,
					// "广东省深圳市南山区" gives substring(3,5), which is "深圳".
					String sub = "省";
					int shen = addresStr.indexOf(sub);
					try {
						//定位到市
						if (addresStr.indexOf("市") > 1 && addresStr.length() > 2) {
							if (shen >= 0) {
								BaiduMapUtil.latLongString = addresStr.substring(shen + 1,
										addresStr.indexOf("市"));
							} else {
								// Without 省, the city runs from index 2 up to 市; for example,
								// "中国北京市" gives "北京". This branch requires 市 at an index above 1.
								BaiduMapUtil.latLongString = addresStr.substring(2,
										addresStr.indexOf("市"));
							}
						}
					} catch (Exception e) {
						SystemUtil.Log(e);
					}

				}
			
		}

		// Returns the last cached value when nothing new was parsed; it is null if no parse has
		// ever succeeded.
		return latLongString;

	}

}
