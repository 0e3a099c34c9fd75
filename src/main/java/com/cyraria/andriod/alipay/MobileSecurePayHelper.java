/*
 * Reports whether the secure payment package is installed; if not, it copies the bundled plugin
 * from assets into the app's files directory and starts its installation.
 */
package com.cyraria.andriod.alipay;

import android.app.Activity;

import com.symebex.uppay.UPPayUtils;

/**
 * 检查支付宝安全支付服务是否已安装，未安装时从assets取出安装包调起安装
 */
public class MobileSecurePayHelper {
	private static final String ALIPAY_PACKAGE = "com.alipay.android.app";
	private Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		if (UPPayUtils.checkApkExist(mContext, ALIPAY_PACKAGE)) {
			return true;
		}
		if (UPPayUtils.retrieveApkFromAssets(mContext, PartnerConfig.ALIPAY_PLUGIN_NAME, PartnerConfig.ALIPAY_PLUGIN_NAME)) {
			UPPayUtils.installApp(mContext, mContext.getFilesDir().getAbsolutePath() + "/"
					+ PartnerConfig.ALIPAY_PLUGIN_NAME);
		}
		// Still false after the installer is launched, so the caller must check again once
		// installation finishes.
		return false;
	}
}
