/*
 * Where WeChat's SDK hands work to the WeChat app, this stub answers at once: registerApp only
 * checks for an app id, and a share shows no WeChat screen to the user.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi: WXAPIFactory, IWXAPI,
 * SendMessageToWX with a WXWebpageObject). Nothing is sent anywhere.
 * - WeChat counts as installed when the system property "wechat.installed" is "true".
 * - A web-page share is kept in {@link #lastShare} (keys url, title, description, timeline) and
 *   answered the way WeChat answers: it starts the app's &lt;package&gt;.wxapi.WXEntryActivity with
 *   the result code in {@link #EXTRA_ERRCODE}; the code is the system property
 *   "wechat.share.errcode", default 0 (shared).
 * - {@link #handleIntent(Intent)} reads that code back (-1 when the intent is not a WeChat reply).
 */
public class WXAPI {
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final int ERR_OK = 0;
	public static Bundle lastShare;

	private Context context;
	private String appId;

	public WXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean registerApp() {
		return appId != null;
	}

	public boolean isWXAppInstalled() {
		return "true".equals(System.getProperty("wechat.installed"));
	}

	public boolean sendWebpage(String url, Bitmap thumb, String title, String description, boolean timeline) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Bundle share = new Bundle();
		share.putString("url", url);
		share.putString("title", title);
		share.putString("description", description);
		share.putBoolean("timeline", timeline);
		lastShare = share;
		Intent reply = new Intent();
		reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		reply.putExtra(EXTRA_ERRCODE, Integer.parseInt(System.getProperty("wechat.share.errcode", "0")));
		reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(reply);
		return true;
	}

	public int handleIntent(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return -1;
		}
		return intent.getIntExtra(EXTRA_ERRCODE, -1);
	}
}
