/*
 * Starts HotMerchantDiscountAcitivyt inside this group through the LocalActivityManager, using its
 * class name as the id, and shows that activity's decor view as this group's content.
 */
package com.cyraria.andriod.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * 热门推荐标签：当前页面为热门优惠 HotMerchantDiscountAcitivyt
 */
public class HotRecommendTabActyivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, HotMerchantDiscountAcitivyt.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(getLocalActivityManager().startActivity("HotMerchantDiscountAcitivyt", intent).getDecorView());
	}
}
