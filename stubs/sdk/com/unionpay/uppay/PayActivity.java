// Stand-in for the UnionPay payment plugin (billing service): answers unpaid unless a test's own call says otherwise.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The plugin screen the app starts with its pay data: it broadcasts {@code com.unionpay.uppay.payResult}
 * with {@code PayResult} "fail" and finishes. Only a test calling {@link #setPayResult(String)}
 * makes it answer "success" (or "cancel").
 */
public class PayActivity extends Activity {
	private static volatile String result = "fail";

	/** For tests only: the PayResult of the next payments ("success", "fail" or "cancel"). */
	public static void setPayResult(String value) {
		result = value;
	}

	/**
	 * No payment screen is shown, unlike UnionPay's plugin: the result is broadcast at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payData = getIntent().getStringExtra("PayData");
		Intent out = new Intent("com.unionpay.uppay.payResult");
		out.putExtra("PayResult", payData == null || payData.length() == 0 ? "fail" : result);
		sendBroadcast(out);
		finish();
	}
}
