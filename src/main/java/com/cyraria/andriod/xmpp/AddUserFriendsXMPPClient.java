/*
 * Asks the server to add a user as a contact by queuing two packets: a roster-set IQ that adds an
 * item for the user's JID, then a subscribe presence sent to the same JID. Only the IQ is given a
 * generated packet ID and a registered callback, so the callback answers the roster reply and not
 * the presence. Both go through XMPPClient.addPacket, the IQ first.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class AddUserFriendsXMPPClient extends XMPPClient{

	public AddUserFriendsXMPPClient(String addUserName,XMPPCallbackInterface callBack){
		
		
		Packet packet = this.getIQPacket(addUserName);
		Packet packet2 = this.getPPPacket(addUserName);
		
		String packetID = this.getpacketID();
		packet.setPacketID(packetID);
		
		this.addCallbackHandler(packetID, callBack);
		
		super.addPacket(packet);
		super.addPacket(packet2);
	}

	private Packet getIQPacket(String addUserName){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		
		// The user name is XML-escaped because it goes inside a single-quoted attribute; the fixed
		// domain is then appended to make the JID.
		String xml = "<query xmlns='jabber:iq:roster'><item jid='"+StringUtils.escapeForXML(addUserName)+"@chat.example'/></query>";
		
		qq.setChildElementXML(xml);
		return qq;
	}

	private Packet getPPPacket(String addUserName){
		
		
		Presence pp = new Presence(Presence.Type.subscribe);
		// The plain, unescaped name is used here, since setTo takes an address string and not raw
		// XML.
		pp.setTo(addUserName+"@"+"chat.example");
		
		return pp;
	}
}
