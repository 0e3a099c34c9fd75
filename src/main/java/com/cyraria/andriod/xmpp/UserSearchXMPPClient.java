/*
 * Sends a paged user search as a dw:user:search GET carrying the keyword and a row window,
 * answered through the given callback.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UserSearchXMPPClient extends XMPPClient{
	
	public String  keyword;
	
	public UserSearchXMPPClient(String keyword,int startRow,int maxRow,XMPPCallbackInterface callbackInterface){
		
		this.keyword = keyword;
		// The row settings must be stored before getIQPacket runs, because it reads them back from
		// the superclass when building the XML; the maxRow value is written into endRow.
		super.setMaxRow(maxRow);
		super.setStartRow(startRow);
		Packet packet = getIQPacket(keyword);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		super.addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
		
	}
	
	private Packet getIQPacket(String keyword) {
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:user:search\"><keyword>"+StringUtils.escapeForXML(keyword)+
		"</keyword><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
	
	

}
