/*
 * Stores the user's chosen city in SystemDBhelper under "usercity"/"city" and maps it to a numeric
 * id through UserCitySelectDBHelper. The static id caches the last non-zero id so that later
 * failed lookups can fall back to it.
 */
package com.cyraria.andriod.activity.util;

import android.app.Activity;

import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.db.helper.UserCitySelectDBHelper;
import com.cyraria.andriod.util.DWConstants;

public class CityUtil {

	public static String city = "";
	
	public static int id = 0;

	public static String selectCityValue(Activity c) {
		SystemDBhelper systemDBhelper = new SystemDBhelper(c,
				"SystemDBhelper", null, DWConstants.SQLite_VERSION);
		return systemDBhelper.selectValue("usercity", "city");
	}

	public static void updateCityValue(Activity c, String citys) {
		SystemDBhelper systemDBhelper = new SystemDBhelper(c,
				"SystemDBhelper", null, DWConstants.SQLite_VERSION);
		// Updates when a stored value is found and inserts otherwise.
		if (selectCityValue(c) != null && "" != selectCityValue(c)) {
			systemDBhelper.update(citys, "usercity", "city");		
		}else{
			systemDBhelper.insertsys(citys, "usercity", "city");
		}	
	}
	

	
	/**
	 * 根据城市表得到城市的id
	 */
	public static int selectCityid(Activity c) {
		UserCitySelectDBHelper userCitySelectDBHelper = new UserCitySelectDBHelper(c, "userCitySelectDBHelper", null,DWConstants.SQLite_VERSION);

		city = CityUtil.selectCityValue(c);
					// A result of 0 means the city was not found, so the last cached id is
					// returned instead; for example, a lookup of 12 caches 12, and a later 0 still
					// returns 12. The cache starts at 0.
					int cityCode = userCitySelectDBHelper.selectCityiId(city);
					if (cityCode != 0) {
						CityUtil.id = cityCode;
					} else {
						cityCode = CityUtil.id;
					}
					return cityCode;

	}

}
