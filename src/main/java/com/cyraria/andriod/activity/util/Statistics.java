/*
 * Reports one UserStats event stamped with the current date. When the client's handle returns
 * false, the same stats and date go into the local statistics table, so StatisticsUtil can resend
 * them later with the original date.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;

import com.cyraria.andriod.activity.StatisticsHandler;
import com.cyraria.andriod.activity.db.helper.StatisticsDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.StatisticsXMPPClient;
import com.cyraria.openfire.model.UserStats;

import java.util.Date;

/**
 * 统计上报：发不出去时存进statisticsDBHelper，登录后由StatisticsUtil补发
 */
public class Statistics {

	public static void statistics(Context activity, UserStats userStats, Context context) {
		String date = SystemUtil.getDateString(new Date());
		StatisticsXMPPClient statXMPPClient = new StatisticsXMPPClient(userStats, date, new StatisticsHandler());
		// Only a false return from handle leads to local storage; a reply arriving later through
		// StatisticsHandler does not.
		if (!statXMPPClient.handle(context)) {
			StatisticsDBHelper statisticsDBHelper = new StatisticsDBHelper(context, "statisticsDBHelper", null,
					DWConstants.SQLite_VERSION);
			statisticsDBHelper.save(userStats, date);
		}
	}
}
