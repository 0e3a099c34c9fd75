/*
 * Application subclass that, at process start, installs a crash handler, sends previously saved
 * reports, then creates a Baidu LocationClient and registers a listener on it. The listener drops
 * empty or rejected results and writes each accepted fix into the static BaiduMapUtil.location,
 * which other code reads. Once a fix is already stored, a later result with type other than 61
 * switches GPS off in the client option and restarts the client. A separate notify listener
 * vibrates when its callback fires.
 */
package com.cyraria.andriod.location;

import android.app.Application;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.cyraria.andriod.activity.CrashHandler;
import com.cyraria.andriod.activity.util.BaiduMapUtil;

public class Location extends Application {

	public LocationClient mLocationClient = null;
	/**
	 * Created with the Application instance, but only attached to the client in onCreate.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer=null;
	public Vibrator mVibrator01;

	@Override
	public void onCreate() {
		super.onCreate();

		// Crash handling is set up before the location client is created, so it is already in
		// place while the client starts.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 发送以前没发送的报告
		crashHandler.sendPreviousReportsToServer();
		
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
	}
	
    /**
     * 监听函数，有有效的新位置时保存到BaiduMapUtil.location
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location){
            // Null results and those with type 0, 167, 63 or 67 return early and leave the stored
            // location unchanged.
            if(location==null || location.getLocType()==0
            		|| location.getLocType()==167
            		|| location.getLocType()==63
            		|| location.getLocType()==67
            		){
            	return;
            }
            // 已有位置且本次不是GPS结果时关闭GPS并重启定位
            if(BaiduMapUtil.location!=null && location.getLocType()!=61){
            	// The isOpenGps check means the stop and start pair runs only while GPS is still
            	// on. After setOpenGps(false), later non-61 results skip the restart.
            	if(mLocationClient.getLocOption().isOpenGps()){
            		mLocationClient.getLocOption().setOpenGps(false);
            		mLocationClient.stop();
            		mLocationClient.start();
            	}
            }
            BaiduMapUtil.location=location;
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            if(poiLocation==null || poiLocation.getLocType()==0
            		|| poiLocation.getLocType()==167
            		|| poiLocation.getLocType()==63
            		|| poiLocation.getLocType()==67
            		){
            	return;
            }
            // Same GPS switch-off and restart rule as onReceiveLocation, applied to POI results.
            if(BaiduMapUtil.location!=null && poiLocation.getLocType()!=61){
            	if(mLocationClient.getLocOption().isOpenGps()){
            		mLocationClient.getLocOption().setOpenGps(false);
            		mLocationClient.stop();
            		mLocationClient.start();
            	}
            }
            BaiduMapUtil.location=poiLocation;
        }
    }
    
	/**
	 * 位置提醒回调，触发时震动一秒
	 */
	 public class NotifyLister extends BDNotifyListener{
		 @Override
		 public void onNotify(BDLocation mlocation, float distance){
			 // Vibrates for 1000 milliseconds; the location and distance arguments are not used.
			 mVibrator01.vibrate(1000);
		 }
	}
}
