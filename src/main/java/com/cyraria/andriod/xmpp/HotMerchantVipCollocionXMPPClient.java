/*
 * Queues a GET IQ for VIP categories in a city and registers the callback under the generated
 * packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class HotMerchantVipCollocionXMPPClient extends XMPPClient {

	public HotMerchantVipCollocionXMPPClient(int cityId,
			XMPPCallbackInterface callBackHandler) {
		Packet packet = this.getIQPacket(cityId);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(int cityId){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml;
		// A cityId of 0 still sends the citycode element, but empty, rather than leaving it out,
		// so the server always gets the tag.
		if(cityId!=0)
			xml = "<query xmlns=\"dw:vip:category\"><citycode>"+cityId+"</citycode></query>";
		else
			xml = "<query xmlns=\"dw:vip:category\"><citycode></citycode></query>";
		
		qq.setChildElementXML(xml);
		return qq;
	}
}
