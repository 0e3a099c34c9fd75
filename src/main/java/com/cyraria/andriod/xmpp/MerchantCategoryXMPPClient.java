/*
 * Queues a category query with an empty body when constructed. Its reply goes to the handler
 * registered under the fresh packet ID that the constructor assigns.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantCategoryXMPPClient extends XMPPClient{
	/**
	 * 商户类别查询
	 * */
	public MerchantCategoryXMPPClient(XMPPCallbackInterface callBackHandler){
		Packet iqPacket = getIQPacket();
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	public IQPacket getIQPacket() {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:merchant:category\"></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
}
