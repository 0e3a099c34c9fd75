/*
 * Holds Shareset entries in a list created at construction; getSharesetList returns that same
 * list, and getChildElementXML is not overridden here, so serialization is whatever the parent
 * class provides.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Shareset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享商家列表bean
 * 
 * 
 */
public class ShateListPacket extends AndroidIQPacket implements Serializable {

	private final static long serialVersionUID = 8249036099865330631L;

	private final List<Shareset> sharesetList;

	public ShateListPacket() {
		sharesetList = new ArrayList<Shareset>();
	}

	public void addShareset(Shareset shareset) {
		sharesetList.add(shareset);
	}

	public List<Shareset> getSharesetList() {

		return sharesetList;
	}
}
