// Stand-in for the Alipay payment SDK (billing service): answers unpaid unless a test's own call says otherwise.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * {@link #pay} answers {@code resultStatus={6001};memo={6001};result={}} (not paid). Only a test
 * calling {@link #setPaid(boolean)} makes it answer {@code resultStatus={9000};memo={9000};result={order}}.
 */
public class AliPay {
	private static volatile boolean paid;

	/**
	 * Both arguments are ignored; unlike the Alipay SDK, no payment screen is shown.
	 */
	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public String pay(String orderInfo) {
		String status = paid ? "9000" : "6001";
		return "resultStatus={" + status + "};memo={" + status + "};result={" + (paid ? orderInfo : "") + "}";
	}
}
