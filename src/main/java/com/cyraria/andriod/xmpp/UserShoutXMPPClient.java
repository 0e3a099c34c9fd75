package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UserShoutXMPPClient extends XMPPClient{
	/**
	 * 
	 * the method is for user shout
	 * 
	 * @param uid
	 * @param address
	 * @param longitude
	 * @param latitude
	 * @param notice
	 * @param location
	 * @param callbackInterface
	 */
	public UserShoutXMPPClient(int uid,String address,double longitude,
			double latitude,String notice,String location,XMPPCallbackInterface callbackInterface){
		
		Packet packet = setIQPacket(uid,address,longitude,latitude,notice,location);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	/**
	 * 
	 * the method is for user shout
	 * 
	 * @param uid
	 * @param address
	 * @param longitude
	 * @param latitude
	 * @param notice
	 * @param location
	 * @return
	 */
	public IQPacket setIQPacket(int uid,String address,double longitude,
			double latitude,String notice,String location){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		// Longitude and latitude use Java's default double-to-string form, so very small or very
		// large values can come out in exponent notation such as 1.0E-5.
		String xml = "<query xmlns=\"dw:user:shout\"><uid>"+uid+
		"</uid><address>"+StringUtils.escapeForXML(address)+"</address><longitude>"+longitude+"</longitude>"+
		"<latitude>"+latitude+"</latitude><notice>"+StringUtils.escapeForXML(notice)+"</notice><location>"+StringUtils.escapeForXML(location)+"</location></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
	
	
}
