/*
 * Gathers Recommend entries and renders them as a recommends element inside a query in the
 * dw:user:recommend namespace, appending each entry's toString text in insertion order and
 * returning the buffer's text directly.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Recommend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendRecommendPacket extends AndroidIQPacket implements  Serializable{

	private static final long serialVersionUID = 9023031233812738485L;

	private final List<Recommend> friendRecommendList = new ArrayList<Recommend>();

	public void addRecommendVip(Recommend recommend) {
		friendRecommendList.add(recommend);
	}

	/**
	 * Returns the live list rather than a copy, so entries a caller adds or removes through it
	 * also change what getChildElementXML writes.
	 */
	public List<Recommend> getRecommendList() {
		return friendRecommendList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:recommend\" ");
		buf.append(">");
		synchronized (friendRecommendList) {
			buf.append("<recommends>");
			for (Recommend entry : friendRecommendList) {
				buf.append(entry.toString());
			}
			buf.append("</recommends>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
