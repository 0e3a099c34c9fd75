/*
 * Queues a paged GET IQ that lists a user's check-ins and registers the callback under its
 * generated packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class CheckinsXMPPClient extends XMPPClient {

	/**
	 * Kept on the instance and also the value written into the query.
	 */
	public int uid;
	
	public CheckinsXMPPClient(int uid,int startRow,int endRow,XMPPCallbackInterface callBackHandler){
		this.uid = uid;
		super.setStartRow(startRow);
		// endRow is stored as the base class's max row, and getIQPacket writes it back as the
		// endRow element.
		super.setMaxRow(endRow);
		Packet packet = this.getIQPacket(this.uid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	public IQPacket getIQPacket(int uid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:user:checkin\"><uid>"+uid+"</uid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
}
