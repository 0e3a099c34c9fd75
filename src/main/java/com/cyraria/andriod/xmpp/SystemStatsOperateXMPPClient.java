/*
 * Batches several statistic entries into one SET IQ in the dw:user:stats namespace, with fixed v
 * and q elements and every entry's getSystemStr joined into the c element.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.model.SystemStatsOperate;
import com.cyraria.andriod.util.IQPacket;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 系统参数统计请求
 *
 */
public class SystemStatsOperateXMPPClient extends XMPPClient {
	
	public SystemStatsOperateXMPPClient(ArrayList<SystemStatsOperate> map, XMPPCallbackInterface callBackHandler) {
		Packet xmppPacket = setIQPacket(map);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	 /**
     * 统计参数列表信息
     * c:数据组合，各项以";"分隔
     */
	public IQPacket setIQPacket(ArrayList<SystemStatsOperate> map) {
		IQPacket qq=new IQPacket();
		qq.setType(IQ.Type.SET);
		String str = "";
		str = "<query xmlns=\"dw:user:stats\">"
				+ "<v>2.1</v><q>youhuixing</q><c>";

		// The separator is added after every entry but the last, so entries a, b, c give a;b;c, a
		// single entry adds none, and an empty list leaves c empty.
		for (int i = 0; i < map.size(); i++) {
			str += map.get(i).getSystemStr();
			if (i != map.size() - 1) {
				str += ";";
			}
		}

		str += "</c></query>";

		qq.setChildElementXML(str);
		return qq;

	}
}
