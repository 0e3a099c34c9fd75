/*
 * Returns true at most once per key per day and records that day, so a page reloads from the
 * server the first time it is opened each day. A day of 0 from selectday means no row exists yet,
 * so one is inserted; otherwise the stored day is updated.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;

import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.Date;

/**
 * 页面数据是否该从服务器刷新：每个key每天一次，刷新日期存在SystemDBhelper（type为"refresh"）
 */
public class TimerRefresh {

	public static boolean refresh(Context context, String key) {
		SystemDBhelper systemDBhelper = new SystemDBhelper(context, "SystemDBhelper", null, DWConstants.SQLite_VERSION);
		// The current date, formatted with date_formate7 and parsed as an int; equal ints mean the
		// same day.
		int today = Integer.parseInt(SystemUtil.date_formate7.format(new Date()));
		int day = systemDBhelper.selectday(key, "refresh");
		if (day == today) {
			return false;
		}
		if (day == 0) {
			systemDBhelper.insertsys(String.valueOf(today), key, "refresh");
		} else {
			systemDBhelper.update(String.valueOf(today), key, "refresh");
		}
		return true;
	}
}
