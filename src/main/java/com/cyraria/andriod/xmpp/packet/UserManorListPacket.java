/*
 * Serializes UserManor entries as a dw:user:manor query with a userManors wrapper, each manor's
 * toString output in insertion order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserManor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 庄园bean
 * 
 * 
 */
public class UserManorListPacket extends AndroidIQPacket implements
		Serializable {

	/**
	 * Package-private, non-final and set at declaration, so it is never null unless code in this
	 * package reassigns it.
	 */
	List<UserManor> usermanorList = new ArrayList<UserManor>();

	public List<UserManor> getUsermanorList() {
		return usermanorList;
	}

	public void addUsermanorList(UserManor usermanor) {
		usermanorList.add(usermanor);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<query xmlns=\"").append("dw:user:manor").append("\" ")
				.append(">");

		synchronized (usermanorList) {
			buf.append("<userManors>");
			for (UserManor entry : usermanorList) {
				buf.append(entry.toString());
			}
			buf.append("</userManors>");
		}

		buf.append("</query>");

		return buf.toString();
	}
}
