/*
 * Holds UserExtProvider entries in a list that starts empty and can be replaced whole through
 * setProviderList; getChildElementXML is not overridden here.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserExtProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送供货商bean
 * 
 *
 */
public class UserExtProviderPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = -4095871374732902716L;

	private List<UserExtProvider> providerList = new ArrayList<UserExtProvider>();

	public void addProvider(UserExtProvider provider) {
		providerList.add(provider);
	}
	
	public List<UserExtProvider> getProviderList(){
		return providerList;
	}

	/**
	 * addProvider then appends to the passed list itself, and passing null makes later addProvider
	 * calls throw NullPointerException.
	 */
	public void setProviderList(List<UserExtProvider> providerList) {
		this.providerList = providerList;
	}
}
