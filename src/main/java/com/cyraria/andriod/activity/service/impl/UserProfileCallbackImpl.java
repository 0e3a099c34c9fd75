/*
 * Stores profile data from XMPP replies for the current user. A UserProfilePacket's user goes to
 * LoginSave, and a VCardPacket's base64 image string goes to setCurrentUserImgage. Other packet
 * types are ignored.
 */
package com.cyraria.andriod.activity.service.impl;

import android.os.Handler;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.andriod.xmpp.packet.VCardPacket;

import org.jivesoftware.smack.packet.Packet;

public class UserProfileCallbackImpl extends Handler implements XMPPCallbackInterface{

	String username;
	CurrentUserDBHelper currentUserDBHelper;
	
	public UserProfileCallbackImpl(String userName,CurrentUserDBHelper currentUserDBHelper){
		this.username = userName;
		this.currentUserDBHelper = currentUserDBHelper;
	}
	@Override
	public void xmppCallback(Packet p) {
		if(p instanceof UserProfilePacket){
			this.currentUserDBHelper.LoginSave(((UserProfilePacket)p).getUser());
		}
		else if(p instanceof VCardPacket){
			
			String img_base64 = ((VCardPacket)p).getImage_base64();
			
			// A VCard with no image leaves the stored image unchanged.
			if(img_base64!=null){
				this.currentUserDBHelper.setCurrentUserImgage(img_base64);
			}
			
		}
	}

}
