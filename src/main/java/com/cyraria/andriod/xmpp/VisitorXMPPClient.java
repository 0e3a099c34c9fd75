/*
 * Builds a GET IQ that asks for notices near an address and coordinate pair within a row window.
 * It registers the callback under a random packet ID and queues the packet for the inherited send
 * methods.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 查询领域公告
 * @param address
 * @param longitude
 * @param latitude
 * @param startRow 起始值
 */
public class VisitorXMPPClient extends XMPPClient{	
	public VisitorXMPPClient(String address, double longitude, double latitude, int startRow, int maxRow, XMPPCallbackInterface callBackHandler){		
		// The row bounds must be stored before getIQPacket runs, because it reads them back
		// through the getters; otherwise the defaults 0 and 99 would be sent.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet p = getIQPacket(address, longitude, latitude);
		String packetID = getpacketID();
		p.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(p);
	}
	
	public IQPacket getIQPacket(String address, double longitude, double latitude){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		StringBuilder sb = new StringBuilder();
		sb.append("<query xmlns=\"dw:address:notice\">");
		// Only the address is free text, so only it is escaped; the numbers print as plain digits.
		appendXML(sb, "address", StringUtils.escapeForXML(address));
		appendXML(sb, "longitude", String.valueOf(longitude));
		appendXML(sb, "latitude", String.valueOf(latitude));
		appendXML(sb, "startRow", String.valueOf(super.getStartRow()));
		// The endRow element carries maxRow as passed, e.g. startRow 20 and maxRow 10 send
		// startRow 20 and endRow 10.
		appendXML(sb, "endRow", String.valueOf(super.getMaxRow()));		
		sb.append("</query>");
		qq.setChildElementXML(sb.toString());
		return qq;
	}
}
