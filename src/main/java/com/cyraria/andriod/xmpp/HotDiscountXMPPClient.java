package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Queues a paged GET IQ for hot discounts with only paging fields. The callback is tied to the
 * generated packet ID.
 */
public class HotDiscountXMPPClient extends XMPPClient {

	public HotDiscountXMPPClient(int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet packet = this.getIQPacket();
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// The start and max rows set in the constructor are read back here, and max row goes out
		// as endRow.
		String xml = "<query xmlns=\"dw:merchant:hot:discount\"><startRow>"+super.getStartRow()+"</startRow>"+"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
	
}
