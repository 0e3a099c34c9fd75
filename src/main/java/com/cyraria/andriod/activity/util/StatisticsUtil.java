/*
 * Resends every stored statistics record, one StatisticsXMPPClient per row, keeping each row's
 * original time. Each callback holds its own row map and deletes that row only when the reply
 * succeeds without an error, so failed rows stay for the next call.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;

import com.cyraria.andriod.activity.db.helper.StatisticsDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.StatisticsXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.openfire.model.UserStats;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 补发离线时存下的统计，服务器确认后删除对应记录
 */
public class StatisticsUtil {
	private Context context;
	private StatisticsDBHelper statisticsDBHelper;

	public StatisticsUtil(Context context) {
		this.context = context;
		statisticsDBHelper = new StatisticsDBHelper(context, "statisticsDBHelper", null, DWConstants.SQLite_VERSION);
	}

	public void UpLoadData() {
		ArrayList<WeakHashMap<String, Object>> statList = new ArrayList<WeakHashMap<String, Object>>();
		statisticsDBHelper.loadAll(statList);
		for (final WeakHashMap<String, Object> map : statList) {
			UserStats userStats = new UserStats();
			// Stored values are read back as strings and converted, so uid, type and oid become
			// ints while count stays a string.
			userStats.setUid(SystemUtil.isIntNull(SystemUtil.isStrNull(map.get("uid"))));
			userStats.setType(SystemUtil.isIntNull(SystemUtil.isStrNull(map.get("type"))));
			userStats.setOid(SystemUtil.isIntNull(SystemUtil.isStrNull(map.get("oid"))));
			userStats.setCount(SystemUtil.isStrNull(map.get("count")));
			StatisticsXMPPClient client = new StatisticsXMPPClient(userStats, SystemUtil.isStrNull(map.get("time")),
					new XMPPCallbackInterface() {
						public void xmppCallback(Packet packet) {
							// The reply is cast to AndroidIQPacket, so any other packet type
							// throws here.
							if (((AndroidIQPacket) packet).isSucceed() && packet.getError() == null) {
								statisticsDBHelper.delete(map);
							}
						}
					});
			client.handle(context);
		}
	}
}
