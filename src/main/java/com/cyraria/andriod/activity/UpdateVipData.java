/*
 * Runs UpdateVipDataService's logic outside the service lifecycle. The constructor attaches the
 * given context and calls onCreate by hand, and startUpdateVipData calls onStart directly. The
 * overridden getIntent sends empty message 0 to refreshHandler.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyraria.andriod.activity.service.UpdateVipDataService;

/**
 * 在页面里同步贵宾卡：沿用UpdateVipDataService的分页下载，完成或失败时给refreshHandler发0，而不是打开MyVipActivity
 */
public class UpdateVipData extends UpdateVipDataService {
	private Handler refreshHandler;

	public UpdateVipData(Context context, Handler refreshHandler) {
		// The context is attached before onCreate, so context methods work inside the service
		// code.
		attachBaseContext(context);
		this.refreshHandler = refreshHandler;
		onCreate();
	}

	public void startUpdateVipData() {
		onStart(new Intent().putExtra("vipCid", ""), 0);
	}

	@Override
	public void getIntent() {
		refreshHandler.sendEmptyMessage(0);
	}
}
