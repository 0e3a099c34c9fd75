/*
 * Reuses the list behavior of MerchantDiscountBaseListActivity and, once the base onCreate has
 * run, creates a DiscountFavoritesDBHelper with its own database name and the shared SQLite
 * version.
 */
package com.cyraria.andriod.activity;

import android.os.Bundle;

import com.cyraria.andriod.activity.db.helper.DiscountFavoritesDBHelper;
import com.cyraria.andriod.util.DWConstants;

public class UserWinningPrize extends MerchantDiscountBaseListActivity {
	DiscountFavoritesDBHelper discountFavoritesDBHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		discountFavoritesDBHelper=new DiscountFavoritesDBHelper(getApplicationContext(),"discountFavoritesDBHelper",null,DWConstants.SQLite_VERSION);
	}
	
}
