/*
 * Keeps one process-wide WXAPI registered under APP_ID and sends a web page through it, with an
 * optional 150x150 thumbnail. It turns the result intent handed to HandleIntent into one of two
 * callback calls. getInstance must first be called with a context, and setCallback must come
 * before HandleIntent for any result to be reported.
 */
package com.weixin.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.WXAPI;

/**
 * 微信分享：把网页链接交给微信，微信的回复由WXEntryActivity转给HandleIntent
 */
public class SendToWX {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	// 缩略图边长
	private static final int THUMB_SIZE = 150;
	private static SendToWX instance;
	private WXAPI api;
	private WXcallBackInterface callback;

	private SendToWX(Context context) {
		api = new WXAPI(context, APP_ID);
		api.registerApp();
	}

	/**
	 * context为null时只取已有的实例
	 */
	public static SendToWX getInstance(Context context) {
		if (instance == null && context != null) {
			// The application context is kept, so the singleton does not hold on to whichever
			// activity asked first.
			instance = new SendToWX(context.getApplicationContext());
		}
		return instance;
	}

	public void setCallback(WXcallBackInterface callback) {
		this.callback = callback;
	}

	public boolean isWXInstalled() {
		return api.isWXAppInstalled();
	}

	public void sendURLToWX(String url, Bitmap bmp, String title, String description) {
		// Any source size is scaled to a square with filtering on, so a picture that is not square
		// gets stretched.
		Bitmap thumb = bmp == null ? null : Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		api.sendWebpage(url, thumb, title, description, false);
	}

	public void HandleIntent(Intent intent) {
		int errCode = api.handleIntent(intent);
		// With no callback set, or a code of -1, the result is dropped; every other code besides
		// ERR_OK is reported as a failure.
		if (callback == null || errCode == -1) {
			return;
		}
		if (errCode == WXAPI.ERR_OK) {
			callback.onWXShareSuccess();
		} else {
			callback.onWXShareFaild();
		}
	}
}
