// Stand-in for the Baidu location SDK (device location service): the listener a LocationClient calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
