/*
 * Queues a paged GET IQ for nearby discounts by coordinates, with an optional cid filter. The
 * callback is registered under the generated packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class HongKongXMPPClient extends XMPPClient {

	public HongKongXMPPClient(double longitude,double latitude,int cid,int startrow, int maxRow,XMPPCallbackInterface callBackHandler){
		super.setStartRow(startrow);
		super.setMaxRow(maxRow);
		Packet packet = this.getIQPacket(longitude,latitude,cid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(double longitude,double latitude,int cid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// A cid of 0 means no filter: the cid element is left out entirely. For example, cid 5
		// gives a query that starts with <cid>5</cid>, and cid 0 gives one that starts with
		// longitude.
		if(cid != 0){
		String xml = "<query xmlns=\"dw:merchant:hk:discount\"><cid>"+cid+"</cid>"+"<longitude>"+longitude+"</longitude>"+"<latitude>"+latitude+"</latitude>"+"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(xml);
		}else {
			String xml = "<query xmlns=\"dw:merchant:hk:discount\"><longitude>"+longitude+"</longitude>"+"<latitude>"+latitude+"</latitude>"+"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
			qq.setChildElementXML(xml);
		}
		return qq;
	}
}
