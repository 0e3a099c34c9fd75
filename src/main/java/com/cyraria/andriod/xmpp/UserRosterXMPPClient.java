package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The public fields record which key, uid or username, this roster request was built from; only
 * the matching field is set.
 */
public class UserRosterXMPPClient extends XMPPClient {
	public String username;
	
	public int uid;
	/**
	 * the method is for show user roster
	 * 
	 * @param uid
	 * @param callbackInterface
	 */
	public UserRosterXMPPClient(int uid,XMPPCallbackInterface callbackInterface){
		// Only uid is set here; username stays null for this constructor.
		this.uid = uid;
		Packet packet = getIQPacket(uid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	/**
	 * 
	 * the method is for show user roster
	 * 
	 * @param uid
	 * @return
	 */
	public IQPacket getIQPacket(int uid){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:iq:roster\"><uid>"+uid+
		"</uid></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
	/**
	 * 
	 * the method is for show user roster
	 * 
	 * @param username
	 * @param callbackInterface
	 */
	public UserRosterXMPPClient(String username,XMPPCallbackInterface callbackInterface){
		// Only username is set here; uid stays 0 for this constructor.
		this.username = username;
		Packet packet = getIQPacket(username);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	/**
	 * 
	 * the method is for show user roster
	 * 
	 * @param username
	 * @return
	 */
	public IQPacket getIQPacket(String username){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:iq:roster\"><username>"+StringUtils.escapeForXML(username)+
		"</username></query>";
		iq.setChildElementXML(xml);
		return iq;
	}

}
