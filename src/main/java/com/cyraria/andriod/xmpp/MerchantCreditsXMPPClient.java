/*
 * Queues a paged query in the dw:union:relation namespace for one mcid when constructed. The
 * paging is stored before the packet is built because getIQPacket reads it back. maxRow is sent as
 * endRow, so mcid 5, rows 0 and 20 give <mcid>5</mcid><startRow>0</startRow><endRow>20</endRow>.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantCreditsXMPPClient extends XMPPClient{
	/**
	 * 商户积分查询
	 * @param mcid
	 * @param startRow
	 * @param maxRow
	 * */
	public MerchantCreditsXMPPClient(int mcid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket(mcid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	public IQPacket getIQPacket(int mcid) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:union:relation\"><mcid>"+mcid+"</mcid><startRow>"+super.getStartRow()+"</startRow>" +
				"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
}
