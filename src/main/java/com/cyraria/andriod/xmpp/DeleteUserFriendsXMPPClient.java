/*
 * Removes a contact by queuing a roster-set IQ for the user's JID and registering the callback
 * under the packet's generated ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class DeleteUserFriendsXMPPClient extends XMPPClient{

	public DeleteUserFriendsXMPPClient(String delUserName,XMPPCallbackInterface callBackHandler){
		
		Packet packet = this.getIQPacket(delUserName);
		
		String packetID = this.getpacketID();
		packet.setPacketID(packetID);
		
		this.addCallbackHandler(packetID, callBackHandler);
		
		super.addPacket(packet);
	}
	private IQPacket getIQPacket(String delUserName){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		
		// subscription="remove" is the roster value that asks the server to delete the item. The
		// name is escaped because it sits inside an attribute.
		String xml = "<query xmlns=\"jabber:iq:roster\"><item jid=\""+StringUtils.escapeForXML(delUserName)+"@chat.example\" subscription=\"remove\"/></query>";
		
		qq.setChildElementXML(xml);
		return qq;
	}
}
