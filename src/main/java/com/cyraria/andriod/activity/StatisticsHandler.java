/*
 * An XMPP callback for statistics reports that only logs the reply's packet id at verbose level;
 * it posts no messages, so a reply triggers nothing else.
 */
package com.cyraria.andriod.activity;

import android.os.Handler;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.SystemUtil;

import org.jivesoftware.smack.packet.Packet;

/**
 * 统计上报的回调：服务器的回复只记日志
 */
public class StatisticsHandler extends Handler implements XMPPCallbackInterface {

	public void xmppCallback(Packet packet) {
		SystemUtil.Log("StatisticsHandler", "stats reply " + packet.getPacketID(), "v");
	}
}
