/*
 * Requests a merchant's promotions near a point as a paged GET under dw:merchant:promotion. The
 * constructor stores the paging values in the base class and builds the IQ from them. It then
 * attaches a new packet id, registers the callback under that id and hands the IQ to the base
 * class.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class MerchantPromotionXMPPClient extends XMPPClient {
	public MerchantPromotionXMPPClient(String mcid, String latitude, String longitude, 
			int startRow, int maxRow, XMPPCallbackInterface inCallBackHandler){
		// Order matters here: getIQPacket reads startRow and maxRow through the base-class
		// getters.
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
		// The String mcid and coordinates are inserted verbatim. For example, latitude "39.9"
		// yields <latitude>39.9</latitude>.
		String atta = "<query xmlns=\"dw:merchant:promotion\"><mcid>"+mcid+"</mcid>"+
		"<latitude>"+latitude+"</latitude>"+"<longitude>"+longitude+"</longitude>"+
		"<startRow>"+super.getStartRow()+"</startRow>"+
		"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
