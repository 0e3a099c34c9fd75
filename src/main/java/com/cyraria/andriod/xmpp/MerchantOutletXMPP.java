/*
 * Builds and sends one XMPP GET request for a merchant's branch outlets under the
 * dw:merchant:all:branch namespace, paged by start row and row count. The constructor stores the
 * paging values in the XMPPClient base class and builds the IQ from them. It then gives the IQ a
 * packet id, registers the callback under that same id, and passes the packet to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class MerchantOutletXMPP extends XMPPClient {
	public  MerchantOutletXMPP(int mcid , BDLocation myLocation, int startRow , int maxRow , XMPPCallbackInterface inCallBackHandler){
		// Paging must be stored before getIQPacket runs, because the query reads it back through
		// getStartRow and getMaxRow.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket(mcid,myLocation);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		// The handler is keyed by the id just set on the IQ, so the reply to this packet can be
		// matched to it.
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(int mcid , BDLocation myLocation){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta="";
		// With no location, the longitude and latitude elements are left out and only mcid and
		// paging are sent.
		if(myLocation!=null){
			atta = "<query xmlns=\"dw:merchant:all:branch\"><mcid>"+mcid+"</mcid>"+
			"<longitude>"+myLocation.getLongitude()+"</longitude>"+
			"<latitude>"+myLocation.getLatitude()+"</latitude>"+
			"<startRow>"+super.getStartRow()+"</startRow>"+
			"<endRow>"+super.getMaxRow()+"</endRow></query>";
		}else{
			atta = "<query xmlns=\"dw:merchant:all:branch\"><mcid>"+mcid+"</mcid>"+
			"<startRow>"+super.getStartRow()+"</startRow>"+
			"<endRow>"+super.getMaxRow()+"</endRow></query>";
		}

		qq.setChildElementXML(atta);
		return qq;
	}
}
