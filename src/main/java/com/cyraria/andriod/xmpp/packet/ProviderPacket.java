/*
 * Reply holding Provider entries in the order they were added; getProviderList returns the live
 * list, and the inherited child XML stays null.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 供货商列表bean
 *
 */
public class ProviderPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 1L;

	private List<Provider> providerList = new ArrayList<Provider>();

	public void addProvider(Provider provider) {
		providerList.add(provider);
	}

	public List<Provider> getProviderList(){
		return providerList;
	}
}
