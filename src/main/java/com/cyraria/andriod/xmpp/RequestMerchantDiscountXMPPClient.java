/*
 * Queues a SET IQ in the dw:user:merchant:discount namespace for a uid, optionally with the
 * device's coordinates and a fixed version tag. Neither constructor registers a callback, so the
 * packet gets an ID but no handler is stored for it.
 */
package com.cyraria.andriod.xmpp;

import android.location.Location;

import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class RequestMerchantDiscountXMPPClient extends XMPPClient {
	
	/**
	 * Kept on the instance; the packet itself is built from the constructor argument.
	 */
	public int uid ;
	
	public RequestMerchantDiscountXMPPClient(int uid){
		this.uid = uid; 
		Packet  xmppPacket = getIQPacket(uid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);	
		addPacket(xmppPacket);
	}
	
	public RequestMerchantDiscountXMPPClient(int uid, Location myLocation) {
		
		this.uid = uid; 
		
		Packet  xmppPacket = getIQPacket(uid, myLocation);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);	
		addPacket(xmppPacket);
	}
	
	public  IQPacket getIQPacket(int uid) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.SET);
		    String str="<query xmlns=\"dw:user:merchant:discount\">" +
		    		"<uid>"+ uid +"</uid>" +
		    		"</query>";
			qq.setChildElementXML(str);
		return qq;
	}
	
	/**
	 * myLocation must be non-null because its getters are called directly; the coordinates are
	 * doubles rendered by string concatenation, so 116.4 becomes <longitude>116.4</longitude>.
	 */
	public  IQPacket getIQPacket(int uid, Location myLocation) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.SET);
		    String str="<query xmlns=\"dw:user:merchant:discount\">" +
		    		"<uid>"+ uid +"</uid>" +
		    		"<longitude>"+ myLocation.getLongitude() +"</longitude>" +
		    		"<latitude>"+ myLocation.getLatitude() +"</latitude>" +
		    		"<version>1.5</version>" +
		    		"</query>";
			qq.setChildElementXML(str);
		return qq;
	}
	
}
