/*
 * Carries a single UserBinding through a getter and setter; it is null after the no-argument
 * constructor and stays null until setBinding is called.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserBinding;

import java.io.Serializable;

/**
 * 账号绑定bean
 * 
 */
public class UserBindingPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = -7549657189998959759L;
	
	private UserBinding binding;
	
	public UserBinding getBinding() {
		return binding;
	}

	public void setBinding(UserBinding binding) {
		this.binding = binding;
	}

	public UserBindingPacket() {
		
	}
	

}
