/*
 * Builds a dw:user:vip:card:deliver SET carrying three integer ids (uid, uvid, frienduid) and
 * queues it with the callback keyed by its packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class UserSendDiscountXMPPClient extends XMPPClient{
	
	public UserSendDiscountXMPPClient(int uid,int uvid,int frienduid,XMPPCallbackInterface callbackInterface){
		
		Packet packet = setIQPacket(uid,uvid,frienduid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		super.addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
		
	}

	public IQPacket setIQPacket(int uid,int uvid,int frienduid){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		// All three values are ints, so they are concatenated directly without XML escaping.
		String xml = "<query xmlns=\"dw:user:vip:card:deliver\"><uid>"
				+uid+"</uid><uvid>"+uvid+"</uvid><frienduid>"+frienduid+"</frienduid></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
}
