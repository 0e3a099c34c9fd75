/*
 * Finishes a stats upload. xmppCallback marks a reply that carries an XMPP error by setting
 * "error" to "true" in the Bundle, then posts it. handleMessage deletes the stored stats only when
 * that key is absent, so a failed upload keeps its rows.
 */
package com.cyraria.andriod.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class SystemStatsOperateHandler extends Handler implements
		XMPPCallbackInterface {
	Context context;
	public SystemStatsOperateHandler(Context context) {
		this.context = context;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle date = msg.getData();
		// A null Bundle is treated as success as well.
		if ((date == null) || (date.getString("error") == null)){
		    SystemStatsOperateDBHelper systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(context,"SystemStatsOperateDBHelper",null, DWConstants.SQLite_VERSION);
		    systemStatsOperateDBHelper.deleteData();
		}
	}

	@Override
	public void xmppCallback(Packet packet) {
		Message msg = new Message();
		Bundle data = new Bundle();
		XMPPError error = packet.getError();
		if (error != null){
			data.putString("error", "true");
		}
		msg.setData(data);
		sendMessage(msg);
	}

}
