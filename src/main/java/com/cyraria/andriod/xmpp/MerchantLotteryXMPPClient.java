/*
 * Queues a paged query in the dw:user:prized namespace when constructed. The paging is stored
 * before the packet is built because getupidIQPacket reads it back, and the query carries no user
 * or merchant ID. maxRow is sent as endRow, and the reply reaches callBackHandler through the
 * fresh packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantLotteryXMPPClient extends XMPPClient{
	/**
	 * 商户抽奖信息查询
	 * @param startRow
	 * @param maxRow
	 * */
	public MerchantLotteryXMPPClient(int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getupidIQPacket();
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	public IQPacket getupidIQPacket() {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:user:prized\">" +
				"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
	
}
