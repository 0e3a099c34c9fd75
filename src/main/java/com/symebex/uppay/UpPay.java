/*
 * Serves as the entry point for payments. Constructing it checks that the external payment app is
 * installed and offers an installer from assets if it is not. It also registers PayResultReceiver
 * for the app's result broadcast. payOrder then starts an InitTask, and the number of arguments
 * picks the request that task sends.
 */
package com.symebex.uppay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;

import com.cyraria.andriod.activity.R;

import java.io.File;

public class UpPay {

	private Context mContext = null;
	private PayResultReceiver receiver = null;

	public UpPay(Context context) {
		this.mContext = context;		
		checkUPPay();
		registerBoradcastReceiver();
	}

	private void registerBoradcastReceiver() {
		// Broadcasts with this action reach PayResultReceiver for as long as the receiver stays
		// registered on mContext.
		IntentFilter intentFilter = new IntentFilter("com.unionpay.uppay.payResult");
		receiver = new PayResultReceiver();
		mContext.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Three arguments select InitTask's uvid request, and the four-argument overload below selects
	 * the uid/pid one.
	 */
	public void payOrder(String price, String name, String uvid) {
		new InitTask(mContext).execute(price,name,uvid);
	}

	public void payOrder(String price, String name, String uid, String pid) {
		new InitTask(mContext).execute(price,name,uid,pid);
	}

	/**
	 * Returns true if the app is present, or if the bundled APK was copied from assets and its
	 * install was started. Otherwise it shows a non-cancelable notice and returns false.
	 */
	private boolean checkUPPay() {
		if (UPPayUtils.checkApkExist(mContext, "com.unionpay.uppay")) {
			return true;
		}
		if(UPPayUtils.retrieveApkFromAssets(mContext, "UPPayPlugin.apk",
				"UPPayPlugin.apk")){
			// Builds the path of the copied APK from getFilesDir and the same file name used
			// above.
			String fileName = mContext.getFilesDir()
					.getAbsolutePath();
			UPPayUtils.installApp(mContext, fileName + File.separator
					+ "UPPayPlugin.apk");
			return true;
		}
		AlertDialog dialog= new AlertDialog(mContext){
        };
        dialog.setTitle(R.string.uppay_tips);
        dialog.setMessage(mContext.getString(R.string.uppay_pay_notinstall));
        dialog.setButton(mContext.getString(R.string.uppay_confirm), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();		
			}
        });
        dialog.show();	
        dialog.setCancelable(false);
		return false;
	}
}
