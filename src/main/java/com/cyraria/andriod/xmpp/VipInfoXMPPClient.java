/*
 * Builds a GET IQ asking for VIP info on one vid, gives it a random packet ID, registers the
 * caller's callback under that ID and queues it; nothing is sent until an inherited handle method
 * runs.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class VipInfoXMPPClient extends XMPPClient {
	public VipInfoXMPPClient(String vid, XMPPCallbackInterface callBackHandler){
		Packet p = getIQPacket(vid);
		String packetID = getpacketID();
		p.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(p);
	}
	/**
	 * <iq id=’ULCNm9jPu961GXsHP7zi’ type=’get’>
	 * 	<query xmlns='dw:vip:info'>
	 *  	<vid>112</vid>
	 *  </query>    
	 * </iq>
	 * **/
	public IQPacket getIQPacket(String vid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		StringBuilder sb = new StringBuilder();
		sb.append("<query xmlns=\"dw:vip:info\">");			
		// The vid is escaped so characters such as < or & stay text inside the vid element.
		sb.append("<vid>" + StringUtils.escapeForXML(vid) + "</vid>");
		sb.append("</query>");
		qq.setChildElementXML(sb.toString());
		return qq;
	}	
}
