/*
 * Callback through which XMPP clients hand a received packet to a listener.
 */
package com.cyraria.andriod.activity.service;

import org.jivesoftware.smack.packet.Packet;

public interface XMPPCallbackInterface {
	
	public void xmppCallback(Packet packet); 
}
