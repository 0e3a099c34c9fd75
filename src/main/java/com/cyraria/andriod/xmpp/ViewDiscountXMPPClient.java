/*
 * Sends one dw:user:discount SET carrying the escaped udid; the constructor registers no callback,
 * so nothing in this class handles a reply.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class ViewDiscountXMPPClient extends XMPPClient{
	
	public ViewDiscountXMPPClient(String udid){
		
		Packet packet = setIQPacket(udid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		super.addPacket(packet);
		
	}

	public IQPacket setIQPacket(String udid){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		String xml = "<query xmlns=\"dw:user:discount\"><udid>"+StringUtils.escapeForXML(udid)+"</udid></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
}
