/*
 * Sends one paged GET under dw:address:nearby:notice for notices near a longitude and latitude.
 * The constructor sets paging in the base class, builds the query from it, assigns a packet id,
 * registers the callback under that id and passes the IQ on.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class NearbyNoticeXMPPClient extends XMPPClient {
	public NearbyNoticeXMPPClient(double longitude, double latitude,
			int startRow, int maxRow, XMPPCallbackInterface inCallBackHandler){
		// These values must be set before getIQPacket, which reads them for startRow and endRow.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket(longitude,latitude);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(double longitude, double latitude){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// Doubles are rendered with Java's default conversion, so 116.4 becomes "116.4" and a tiny
		// value like 0.0001 becomes "1.0E-4".
		String atta = "<query xmlns=\"dw:address:nearby:notice\"><longitude>"+longitude+"</longitude>"+
		"<latitude>"+latitude+"</latitude>"+
		"<startRow>"+super.getStartRow()+"</startRow>"+
		"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
