/*
 * Service whose onBind returns null, so clients cannot bind to it.
 */
package com.cyraria.andriod.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPPService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
