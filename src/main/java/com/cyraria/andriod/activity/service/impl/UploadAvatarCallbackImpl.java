/*
 * Keeps a user name and a base64 string given at construction; its callback only checks whether
 * the packet is a VCardPacket and does nothing in either case.
 */
package com.cyraria.andriod.activity.service.impl;

import android.os.Handler;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.xmpp.packet.VCardPacket;

import org.jivesoftware.smack.packet.Packet;

public class UploadAvatarCallbackImpl extends Handler implements XMPPCallbackInterface{

	String username;
	String base64code;
	
	public UploadAvatarCallbackImpl(String userName,String base64code){
		this.username = userName;
		this.base64code = base64code;
	}
	@Override
	public void xmppCallback(Packet p) {
		if(p instanceof VCardPacket){
			
		}
	}

}
