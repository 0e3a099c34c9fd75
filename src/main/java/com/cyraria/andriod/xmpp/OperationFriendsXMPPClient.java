/*
 * Queues a presence packet that accepts a contact's subscription or withdraws it, addressed to
 * userName on the fixed app-host.example domain.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;

import org.jivesoftware.smack.packet.Presence;

public class OperationFriendsXMPPClient extends XMPPClient{
	
	public OperationFriendsXMPPClient(String userName,XMPPCallbackInterface callBackHandler,String subscrib){
		
		Presence presence = null;
    	if(subscrib.equals("subscribed")){
    		presence = new Presence(Presence.Type.subscribed);
    	}else if(subscrib.equals("unsubscribe")){
    		presence = new Presence(Presence.Type.unsubscribed);
    	}
    	presence.setTo(userName + "@" + "app-host.example");
	
		// The handler is keyed by the Presence's own packet ID instead of one taken from
		// getpacketID.
		addCallbackHandler(presence.getPacketID(), callBackHandler);	
		addPacket(presence);
	}

}
