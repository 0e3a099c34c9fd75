/*
 * Carries UserContact entries and writes them as a userContacts element inside a dw:user:contact
 * query, appending each contact's toString output in insertion order. addconteactDiscount appends
 * one contact, and getUserContactDiscount returns the same live list.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送通讯录列表bean
 * 
 */
public class PhoneBookListPacket extends AndroidIQPacket implements Serializable {

	private final static long serialVersionUID = 7060056689968900590L;

	private final List<UserContact> contactList;

	public PhoneBookListPacket() {
		contactList = new ArrayList<UserContact>();
	}

	/**
	 * Accepts any UserContact, including duplicates, and each addition is serialized once.
	 */
	public void addconteactDiscount(UserContact hongkongdicount) {
		contactList.add(hongkongdicount);
	}

	public List<UserContact> getUserContactDiscount() {

		return contactList;
	}

	/*
	 * 
	 * <query xmlns="dw:user:contact">
	 * <userContacts> <userContact> <id></id> ... <info></info> </userVip>
	 * <userContact> <id></id> ... <info></info> </userVip> </userContacts>
	 * </query>
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<query xmlns=\"").append("dw:user:contact").append("\" ")
				.append(">");

		synchronized (contactList) {
			buf.append("<userContacts>");
			// A null element throws NullPointerException when its toString is called.
			for (UserContact entry : contactList) {
				buf.append(entry.toString());
			}
			buf.append("</userContacts>");
		}

		buf.append("</query>");

		return buf.toString();
	}

}
