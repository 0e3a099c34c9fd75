/*
 * Builds and queues one GET IQ in the dw:user:news namespace that asks for a page of news, keyed
 * either by numeric uid or by username. Each constructor stores the row range first, then builds
 * the packet, gives it a fresh ID from getpacketID, registers the callback under that same ID and
 * finally hands the packet to addPacket.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class NewsXMPPClient extends XMPPClient {
	
	public int uid ;
	public String username ;
	
	public NewsXMPPClient(int uid, int startRow, int endRow,XMPPCallbackInterface callBackHandler) {
		
		this.uid = uid; 
		// The range must be stored before getIQPacket runs, because the query reads it back
		// through getStartRow and getMaxRow; swapping the order would send whatever range was held
		// before.
		this.setStartRow(startRow);
		this.setMaxRow(endRow);
		
		Packet  xmppPacket = getIQPacket(uid);
		String packetID = getpacketID();
		// The ID is set on the packet before it is used as the callback key, so the packet and the
		// handler share one key.
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	public  IQPacket getIQPacket(int uid) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.GET);
		    String str="<query xmlns=\"dw:user:news\">" +
		    		"<uid>" +
		    		uid +
		    		"</uid>" +
		    		"<startRow>"+ getStartRow() +"</startRow>" +
		    		"<endRow>"+ getMaxRow() +"</endRow>" +
		    		"</query>";
			qq.setChildElementXML(str);
		return qq;
	}
	
	public NewsXMPPClient(String username, int startRow, int endRow,XMPPCallbackInterface callBackHandler) {
		
		this.username = username; 
		this.setStartRow(startRow);
		this.setMaxRow(endRow);
		
		Packet  xmppPacket = getIQPacket(username);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	/**
	 * The username is XML-escaped so characters such as & or < cannot break the query; the uid
	 * variant needs no escaping because an int renders as plain digits.
	 */
	public  IQPacket getIQPacket(String username) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.GET);
		    String str= "<query xmlns=\"dw:user:news\">" +
		    		"<username>" +
		    		StringUtils.escapeForXML(username) +
		    		"</username>" +
		    		"<startRow>"+ getStartRow() +"</startRow>" +
		    		"<endRow>"+ getMaxRow() +"</endRow>" +
		    		"</query>";
			qq.setChildElementXML(str);
		return qq;
	}
}
