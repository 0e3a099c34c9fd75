/*
 * Starts the Weibo OAuth2 dialog as soon as the object is constructed. On success it saves the
 * returned access_token, expires_in and uid to the private "sinaWeibo" preferences and into
 * DWConstantVariable.accessToken, then sends what 1 to succeedHandler. Errors are only logged, so
 * the handler hears nothing unless authorization succeeds.
 */
package com.cyraria.andriod.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.SystemUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博授权：成功后把token、expires_in、uid存进"sinaWeibo"，再给succeedHandler发1
 */
public class SinaWeibo {
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";

	private Activity activity;
	private Handler succeedHandler;

	public SinaWeibo(Activity activity, Handler succeedHandler) {
		this.activity = activity;
		this.succeedHandler = succeedHandler;
		Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL).authorize(activity, new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			SharedPreferences.Editor editor = activity.getSharedPreferences("sinaWeibo", Context.MODE_PRIVATE).edit();
			editor.putString("token", token);
			editor.putString("expires_in", expires_in);
			editor.putString("uid", values.getString("uid"));
			// commit writes synchronously, so the stored values are readable by the time the
			// handler runs.
			editor.commit();
			DWConstantVariable.accessToken = new Oauth2AccessToken(token, expires_in);
			succeedHandler.sendEmptyMessage(1);
		}

		public void onWeiboException(WeiboException e) {
			SystemUtil.Log(e);
		}

		public void onError(WeiboDialogError e) {
			SystemUtil.Log(e);
		}

		/**
		 * A cancel sends no message, so a caller waiting for what 1 never receives it.
		 */
		public void onCancel() {
		}
	}
}
