// Stand-in for the Tencent QQ sign-in screen (sign-in service): signs in as the account the setting names and broadcasts the token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Signs in as the QQ account named by the system property {@code stub.qq.openid}: broadcasts
 * {@code com.tencent.auth.BROWSER} with an {@code access_token} that {@link TencentOpenAPI#openid}
 * resolves to it. Without the setting the user cancels: the broadcast carries {@code error} only.
 */
public class TAuthView extends Activity {
	public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";

	/**
	 * No sign-in page is shown, unlike Tencent's TAuthView: the result is broadcast at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent(AUTH_BROADCAST);
		String openId = System.getProperty("stub.qq.openid");
		if (openId != null && openId.length() > 0) {
			result.putExtra("access_token", TencentOpenAPI.issueToken(openId));
			result.putExtra("expires_in", "7776000");
		} else {
			result.putExtra("error", "access_denied");
		}
		sendBroadcast(result);
		finish();
	}
}
