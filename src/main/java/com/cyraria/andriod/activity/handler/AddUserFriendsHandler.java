/*
 * Relays any XMPP callback onto this handler's thread as an empty message with what 0, and
 * handleMessage does nothing beyond the base Handler.
 */
package com.cyraria.andriod.activity.handler;

import android.os.Handler;
import android.os.Message;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;

import org.jivesoftware.smack.packet.Packet;

public class AddUserFriendsHandler extends Handler implements XMPPCallbackInterface {
    /** Constructor **/
    public AddUserFriendsHandler() {
    	
    }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
	}

	@Override
	public void xmppCallback(Packet packet) {
		this.sendEmptyMessage(0);
	}
}
