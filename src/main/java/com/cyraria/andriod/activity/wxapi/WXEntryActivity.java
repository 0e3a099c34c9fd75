/*
 * Hands the launching intent to the SendToWX instance from getInstance(null) when that is
 * non-null, then finishes at once, so no screen of its own appears.
 */
package com.cyraria.andriod.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.weixin.api.SendToWX;

public class WXEntryActivity extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SendToWX sendtowx = SendToWX.getInstance(null);
        if (sendtowx != null) {
			sendtowx.HandleIntent(getIntent());
		}
        finish();
	}

}
