// Stand-in for the Sina Weibo SDK (sign-in and share service): an error the service reports.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
