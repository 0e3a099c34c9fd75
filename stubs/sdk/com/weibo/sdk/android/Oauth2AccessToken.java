// Stand-in for the Sina Weibo SDK (sign-in service): an access token, valid when Weibo issued it.
package com.weibo.sdk.android;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Oauth2AccessToken {
	private static final Map<String, String> issued = new HashMap<String, String>();
	private final String token;
	private final String expiresIn;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	static synchronized String issue(String uid) {
		String t = UUID.randomUUID().toString().replace("-", "");
		issued.put(t, uid);
		return t;
	}

	/** True when Weibo issued this token. */
	public boolean isSessionValid() {
		// expiresIn is never read, whereas Weibo's SDK also rejects an expired token.
		synchronized (Oauth2AccessToken.class) {
			return token != null && issued.containsKey(token);
		}
	}

	public String getToken() {
		return token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
