/*
 * Queues one GET IQ for special discounts in one of three shapes chosen by constructor: a
 * coordinate search with a row range, a lookup by int sdid, or a merchant-details lookup by string
 * sid in the dw:merchant:special:details namespace. Each constructor registers the callback under
 * the packet's fresh ID before queuing it.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class SpecialDiscountXMPPClient extends XMPPClient {
	
	public SpecialDiscountXMPPClient(double longitude, double latitude, double radius, int startRow, int endRow, XMPPCallbackInterface callBackHandler) {
		// The range has to be stored before getIQPacket reads it through getStartRow and
		// getMaxRow.
		this.setStartRow(startRow);
		this.setMaxRow(endRow);
		Packet  xmppPacket = getIQPacket(longitude,latitude,radius);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	public SpecialDiscountXMPPClient(String sid, XMPPCallbackInterface callBackHandler) {
		Packet  xmppPacket = getIQPacketSid(sid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		addPacket(xmppPacket);
	}
	
	public SpecialDiscountXMPPClient(int sdid, XMPPCallbackInterface callBackHandler) {
		
		Packet  xmppPacket = getIQPacket(sdid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
  	/**
  	 * Doubles are appended with Java's default formatting, so 116.4 is written as 116.4, while a
  	 * very small value such as 0.0001 becomes 1.0E-4.
  	 */
  	public IQPacket getIQPacket(double longitude, double latitude, double radius) {
  		IQPacket qq=new IQPacket();
  		    qq.setType(IQ.Type.GET);
  		    
		    String str="<query xmlns=\"dw:special:discount\">" +
    		   "<longitude>"+ longitude +"</longitude>"+
    		   "<latitude>"+ latitude +"</latitude>" +
    		   "<startRow>" + getStartRow() + "</startRow>" +
    		   "<endRow>" + getMaxRow() +"</endRow>"+
    		   "</query>";
			qq.setChildElementXML(str);
		return qq;
	}
  	
  	public IQPacket getIQPacket(int sdid) {
  		IQPacket qq=new IQPacket();
  		    qq.setType(IQ.Type.GET);

		    String str="<query " +
    		   "xmlns=\"dw:special:discount\">" +
    		   "<sdid>"+ sdid +"</sdid>" +
    		   "</query>";
			qq.setChildElementXML(str);
		return qq;
	}
  	
  	/**
  	 * Only this variant escapes its input, since the other two builders inline numbers.
  	 */
  	public IQPacket getIQPacketSid(String sid) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String str="<query " +
				"xmlns=\"dw:merchant:special:details\">" +
				"<sid>" + StringUtils.escapeForXML(sid) + "</sid>" +
				"</query>";
		qq.setChildElementXML(str);
		return qq;
	}
	
}
