/*
 * Sends one paged GET under dw:merchant:promotion for a merchant's promotions near a given point.
 * The constructor stores startRow and maxRow in the base class, builds the query, tags it with a
 * packet id, registers the callback under that id and passes the IQ on.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class MerchantPromotionXMPP extends XMPPClient {
	public MerchantPromotionXMPP(String mcid, String latitude, String longitude, 
			int startRow, int maxRow, XMPPCallbackInterface inCallBackHandler){
		// These must be set before getIQPacket, which reads them back for the startRow and endRow
		// elements.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket(mcid,latitude,longitude);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(String mcid, String latitude, String longitude){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// Latitude and longitude arrive as Strings and are copied in unchanged, latitude first.
		String atta = "<query xmlns=\"dw:merchant:promotion\"><mcid>"+mcid+"</mcid>"+
		"<latitude>"+latitude+"</latitude>"+"<longitude>"+longitude+"</longitude>"+
		"<startRow>"+super.getStartRow()+"</startRow>"+
		"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
