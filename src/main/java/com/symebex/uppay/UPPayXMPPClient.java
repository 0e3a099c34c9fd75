/*
 * Sends one purchase query over XMPP. The constructor builds a GET IQ holding a dw:purchase query
 * and tags it with a packet id. It then registers the caller's callback under that id and queues
 * the packet on the XMPPClient base.
 */
package com.symebex.uppay;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.xmpp.XMPPClient;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UPPayXMPPClient extends XMPPClient {
	
	public UPPayXMPPClient(String payType,String amount,String plat,String name, String uvid, XMPPCallbackInterface callBackHandler) {
		Packet p = getIQPacket(payType,amount,plat,name,uvid);
		// The same id goes on the packet and keys the callback, and the handler is registered
		// before the packet is queued.
		String packetID = getpacketID();
		p.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(p);
	}
	
	/**
	 * Wraps the five values, each XML-escaped, in child elements of the query; for example, a name
	 * of A&B is written as A&amp;B.
	 */
	private Packet getIQPacket(String payType,String amount,String plat,String name, String uvid) {
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		StringBuffer buffer = new StringBuffer();
		// values are escaped so they cannot break out of their elements
		buffer.append("<query xmlns=\"dw:purchase\"> <payType>");
		buffer.append(StringUtils.escapeForXML(payType));
		buffer.append("</payType>");
		buffer.append("<amount>");
		buffer.append(StringUtils.escapeForXML(amount));
		buffer.append("</amount>");
		buffer.append("<plat>");
		buffer.append(StringUtils.escapeForXML(plat));
		buffer.append("</plat>");
		buffer.append("<name>");
		buffer.append(StringUtils.escapeForXML(name));
		buffer.append("</name>");
		buffer.append("<uvid>");
		buffer.append(StringUtils.escapeForXML(uvid));
		buffer.append("</uvid></query>");
		iq.setChildElementXML(buffer.toString());
		return iq;
	}
	
}
