// Stand-in for the Sina Weibo SDK (share service): posts succeed for a token Weibo issued.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StatusesAPI {
	/** The posts made (status text, then the image path when there is one), for a test to read. */
	public static final List<String[]> posts = new ArrayList<String[]>();
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * lat and lon are ignored, and the listener runs before returning, where Weibo's SDK posts
	 * over the network on another thread.
	 */
	public void update(String status, String lat, String lon, RequestListener listener) {
		post(status, null, listener);
	}

	public void upload(String status, String file, String lat, String lon, RequestListener listener) {
		if (file == null || !new File(file).isFile()) {
			listener.onIOException(new FileNotFoundException(file));
			return;
		}
		post(status, file, listener);
	}

	private void post(String status, String file, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new WeiboException("invalid_access_token"));
			return;
		}
		synchronized (posts) {
			posts.add(file == null ? new String[] { status } : new String[] { status, file });
			listener.onComplete("{\"id\":" + posts.size() + "}");
		}
	}
}
