// Stand-in for the Sina Weibo SDK (sign-in service): signs in as the account the setting names and calls the listener back.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/**
 * {@link #authorize} signs in as the Weibo uid named by the system property {@code stub.weibo.uid}
 * ({@code onComplete} with access_token, expires_in, uid); without the setting the user cancels.
 */
public class Weibo {
	private static Weibo instance;
	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null)
			instance = new Weibo(appKey, redirectUrl);
		return instance;
	}

	/**
	 * No sign-in dialog is shown and appKey is never used, unlike Weibo's SDK; the listener is
	 * called before authorize returns.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		String uid = System.getProperty("stub.weibo.uid");
		if (uid == null || uid.length() == 0) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", Oauth2AccessToken.issue(uid));
		values.putString("expires_in", "86400");
		values.putString("uid", uid);
		listener.onComplete(values);
	}
}
