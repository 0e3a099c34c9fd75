/*
 * Runs one payment at a time per instance on a background thread and posts the result string as
 * the Message obj, with the caller's what.
 */
package com.cyraria.andriod.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.cyraria.andriod.util.SystemUtil;

/**
 * 调用支付宝安全支付，结果串以Message(what, obj=结果)发给调用方的Handler
 */
public class MobileSecurePayer {
	private boolean mbPaying = false;

	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, final Activity activity) {
		// Returns false without starting when a payment is already running.
		if (mbPaying) {
			return false;
		}
		mbPaying = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					String strRet = new AliPay(activity, callback).pay(strOrderInfo);
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = strRet;
					callback.sendMessage(msg);
				} catch (Exception e) {
					SystemUtil.Log(e);
				} finally {
					// Cleared even after an exception, which sends no message, so a new payment
					// can start.
					mbPaying = false;
				}
			}
		}).start();
		return true;
	}
}
