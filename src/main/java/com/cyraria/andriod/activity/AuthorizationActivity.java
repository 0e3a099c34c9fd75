/*
 * Starts the QQ TAuthView screen with the app id, requested permission scope, target and callback
 * URI, then finishes at once so this activity stays off the back stack.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyraria.andriod.util.DWConstantVariable;
import com.tencent.tauth.TAuthView;

/**
 * 微博授权：QQ 的授权交给 TAuthView，结果由登录页面的 AuthReceiver 接收
 */
public class AuthorizationActivity extends Activity {

	/**
	 * Comma-separated permission names sent as the "scope" extra.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(AuthorizationActivity.this, TAuthView.class);
		intent.putExtra("client_id", DWConstantVariable.mAppid);
		intent.putExtra("scope", scope);
		intent.putExtra("target", "_self");
		intent.putExtra("callback", "tencentauth://auth.qq.com");
		startActivity(intent);
		finish();
	}
}
