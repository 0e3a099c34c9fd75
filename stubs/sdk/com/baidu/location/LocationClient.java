// Stand-in for the Baidu location SDK (device location service): gives the location the settings name to the listeners registered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location comes from the system properties {@code stub.location.latitude},
 * {@code stub.location.longitude} and optionally {@code stub.location.address}; with
 * {@code stub.location.gps=true} it is a GPS fix (type 61), else a network fix (type 161). Without
 * them there is no fix: the listeners get type 167 (the service could not locate). Results are posted to the main looper.
 */
public class LocationClient {
	static final int TYPE_GPS = 61;
	static final int TYPE_NONE = 167;
	static final int TYPE_NETWORK = 161;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	/**
	 * Only sets a flag: unlike the Baidu SDK, nothing is located on start and no periodic fixes
	 * follow, whatever the scan span.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** 0 when a result will be delivered, 1 when the client is not started. */
	public int requestLocation() {
		return deliver(false);
	}

	public int requestOfflineLocation() {
		return deliver(false);
	}

	public int requestPoi() {
		return deliver(true);
	}

	private int deliver(final boolean poi) {
		if (!started)
			return 1;
		final BDLocation location = current();
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					if (poi)
						l.onReceivePoi(location);
					else
						l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation current() {
		try {
			double lat = Double.parseDouble(System.getProperty("stub.location.latitude"));
			double lng = Double.parseDouble(System.getProperty("stub.location.longitude"));
			int type = option.isOpenGps() && Boolean.getBoolean("stub.location.gps") ? TYPE_GPS : TYPE_NETWORK;
			// The coordinate and address types set in the option are ignored here.
			return new BDLocation(lat, lng, type, System.getProperty("stub.location.address"));
		} catch (RuntimeException e) {
			return new BDLocation(0, 0, TYPE_NONE, null);
		}
	}
}
