/*
 * Sends a GET IQ that queries cache data for a merchant id and a type, with its callback
 * registered under the packet's generated ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class CacheXMPPClient extends XMPPClient {

	
	public CacheXMPPClient(int mcid,int type,XMPPCallbackInterface callBackHandler){
		Packet packet = this.getIQPacket(mcid,type);
		String packetID = this.getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(int mcid,int type){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		
		// Both values are ints, so no escaping is needed; the type element comes before mcid.
		String xml = "<query xmlns=\"dw:cache:date\"><type>"+type+"</type>"+"<mcid>"+mcid+"</mcid></query>";
		qq.setChildElementXML(xml);
		
		return qq;
	}
}
