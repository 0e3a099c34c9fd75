/*
 * Builds and queues one dw:user:contact IQ: the string-uid constructor sends a SET carrying
 * contact data, and the int-uid constructor sends a GET for a row range. Both register the
 * callback under the packet's fresh ID before queuing it.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class PhoneBookXMPPClient extends XMPPClient {
	
	public PhoneBookXMPPClient(String userid, String phoneJsonStr, XMPPCallbackInterface phonebookHandler) {
		Packet xmppPacket = getIQPacket(userid,phoneJsonStr);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, phonebookHandler);	
		addPacket(xmppPacket);
	}
	
	public PhoneBookXMPPClient(int userid, int startRow, int endRow, XMPPCallbackInterface phonebookHandler) {
		// Rows are stored before the packet is built because getIQPacket(int) reads them back
		// through getStartRow and getMaxRow.
		this.setStartRow(startRow);
		this.setMaxRow(endRow);
		Packet xmppPacket = getIQPacket(userid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, phonebookHandler);	
		addPacket(xmppPacket);
	}
	
  	/**
  	 * phoneJsonStr is inserted verbatim between the uid element and the closing query tag, unlike
  	 * userid, which is escaped, so the caller supplies content that fits there.
  	 */
  	public IQPacket getIQPacket(String userid, String phoneJsonStr) {
  		IQPacket qq=new IQPacket();
  		    qq.setType(IQ.Type.SET);
  		    String str="<query xmlns=\"dw:user:contact\">"+
			    		   "<uid>"+ StringUtils.escapeForXML(userid) +"</uid>"+
			    		   phoneJsonStr+
			    		   "</query>";
			qq.setChildElementXML(str);
		return qq;
	}
  	
  	public IQPacket getIQPacket(int userid) {
  		IQPacket qq=new IQPacket();
  		    qq.setType(IQ.Type.GET);
  		    String str="<query xmlns=\"dw:user:contact\">"+
			    		   "<uid>"+ userid +"</uid>"+
			    		   "<startRow>" + getStartRow() + "</startRow>" +
			    		   "<endRow>" + getMaxRow() +"</endRow>"+
			    		   "</query>";
			qq.setChildElementXML(str);
		return qq;
	}
}
