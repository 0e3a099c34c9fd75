/*
 * Queues a paged medal query when constructed. It stores startRow and maxRow before building the
 * packet because getIQPacket reads them back. It registers callBackHandler under a fresh packet ID
 * so the reply reaches it.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MedalXMPPClient extends XMPPClient{
	/**
	 * 勋章查询
	 * */
	public MedalXMPPClient(int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket();
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	public IQPacket getIQPacket() {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:system:medal\">" +
				"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
}
