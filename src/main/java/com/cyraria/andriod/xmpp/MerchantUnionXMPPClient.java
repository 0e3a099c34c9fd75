/*
 * Sends one paged GET under dw:vip:union:relation for a merchant id. The constructor sets paging
 * in the base class, builds the query from it, assigns a packet id, registers the callback under
 * that id and passes the packet on.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class MerchantUnionXMPPClient extends XMPPClient {
	public MerchantUnionXMPPClient(int mcid , int startRow , int maxRow , XMPPCallbackInterface inCallBackHandler){
		// Paging is stored before building because the query reads it back.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket(mcid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(int mcid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// The int mcid is rendered in decimal, and maxRow is sent as the endRow element.
		String atta = "<query xmlns=\"dw:vip:union:relation\"><mcid>"+mcid+"</mcid>"+
		"<startRow>"+super.getStartRow()+"</startRow>"+
		"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
