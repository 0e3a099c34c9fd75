// Stand-in for the Baidu location SDK (device location service): the "near a place" listener the app extends.
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
