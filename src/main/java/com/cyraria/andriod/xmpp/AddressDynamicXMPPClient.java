/*
 * Builds one paged GET IQ that queries by address and coordinates. It registers the caller's
 * callback under the packet's generated ID and queues the packet.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class AddressDynamicXMPPClient extends XMPPClient {

	public AddressDynamicXMPPClient(String address, double longitude,double latitude,
			int startRow,int maxRow,XMPPCallbackInterface callBackHandler) {
		// The paging values must be stored before getIQPacket runs, because it reads them back
		// from the base class.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		
		Packet packet = this.getIQPacket(address,longitude,latitude);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID,callBackHandler);
		super.addPacket(packet);
	}
	
	public IQPacket getIQPacket(String address,double longitude,double latitude){
		IQPacket qq = new IQPacket();
		
		qq.setType(IQ.Type.GET);
	
		// Only the address is escaped; the doubles are written in Java's default form, e.g. 116.4
		// becomes "116.4". maxRow is sent in the endRow element.
		String xml = "<query xmlns=\"dw:address:dynamic:info\"><address>"+StringUtils.escapeForXML(address)+"</address>"+"<longitude>"+longitude+"</longitude>"+"<latitude>"+latitude+"</latitude>"+"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
	
		qq.setChildElementXML(xml);
		
		return qq;
	}
}
