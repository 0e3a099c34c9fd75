/*
 * Queues a paged GET IQ for hot VIP merchants within a collection id. The callback is registered
 * under the generated packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class HotMerchantVipXMPPClient extends XMPPClient {

	public HotMerchantVipXMPPClient(String colloctionId,int startRow,int maxRow,XMPPCallbackInterface callBackHandler ){
		// Paging must be stored before getIQPacket, because it reads these values back when it
		// builds the XML.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet packet = this.getIQPacket(colloctionId);
		String packetID = this.getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(String colloctionId){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// The collection id is escaped because it is a String; the rows are ints written as the
		// startRow and endRow elements.
		String xml = "<query xmlns=\"dw:merchant:hot:vip\"><colloctionid>"+StringUtils.escapeForXML(colloctionId)+"</colloctionid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
}
