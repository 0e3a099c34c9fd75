// Stand-in for the Tencent open API (sign-in and share service): resolves the tokens TAuthView issued; a share succeeds.
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TencentOpenAPI {
	private static final Map<String, String> tokens = new HashMap<String, String>();
	/** The shares made, for a test to read. */
	public static final List<Bundle> shares = new ArrayList<Bundle>();

	static synchronized String issueToken(String openId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, openId);
		return token;
	}

	private static synchronized String openIdOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	public static void openid(String accessToken, Callback callback) {
		String openId = openIdOf(accessToken);
		if (openId == null)
			callback.onFail(-1, "invalid access_token");
		else
			callback.onSuccess(new OpenId(openId));
	}

	/**
	 * appId is ignored and the callback runs at once on the caller's thread, where Tencent's API
	 * first makes a network request.
	 */
	public static void addShare(String accessToken, String appId, String openId, Bundle params, Callback callback) {
		String owner = openIdOf(accessToken);
		if (owner == null || !owner.equals(openId)) {
			callback.onFail(-1, "invalid access_token");
			return;
		}
		synchronized (shares) {
			shares.add(new Bundle(params));
		}
		callback.onSuccess(new Bundle(params));
	}
}
