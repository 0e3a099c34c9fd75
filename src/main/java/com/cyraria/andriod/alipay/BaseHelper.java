/*
 * Builds and shows the alert and progress dialogs used during payment.
 */
package com.cyraria.andriod.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.cyraria.andriod.activity.R;

/**
 * 支付用的提示框和进度框
 */
public class BaseHelper {

	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		// A null listener still closes the dialog when confirm is tapped.
		tDialog.setPositiveButton(R.string.confirm, null);
		tDialog.show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		// Returned already showing, so the caller must dismiss it when the work ends.
		return dialog;
	}
}
