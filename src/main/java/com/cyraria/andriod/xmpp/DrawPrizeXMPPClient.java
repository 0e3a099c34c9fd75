/*
 * Queues a SET IQ that draws a prize for a user at a merchant id. The caller's callback is tied to
 * the generated packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class DrawPrizeXMPPClient extends XMPPClient {

	public DrawPrizeXMPPClient(int mcid,int uid,XMPPCallbackInterface callBackHandler){
		Packet packet = this.getIQPacket(mcid,uid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(int mcid,int uid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
	
		// Both values are ints joined directly into the query, mcid before uid.
		String xml = "<query xmlns=\"dw:user:draw:prize\"><mcid>"+mcid+"</mcid>"+"<uid>"+uid+"</uid></query>";
	
		qq.setChildElementXML(xml);
		
		return qq;
	}
}
