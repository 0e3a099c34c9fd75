package com.cyraria.andriod.alipay;

/**
 * IDs for notifications.
 * 
 */
public final class AlixId {

	// request id for calling back in Activity
	public static final int BASE_ID = 0;

	// 表示调用支付控件传过来的状态（用不到去掉）
	public static final int RQF_PAY = BASE_ID + 1;

	// 表示调用Alipay插件传过来的状态（用不到去掉）
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
