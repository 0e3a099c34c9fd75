/*
 * Collects UserPrize entries and writes them as a dw:user:prize query with one userPrizes wrapper,
 * each entry's toString output in insertion order. addUserPrize appends, and getaddUserPrize
 * returns the same live list.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserPrize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 奖品列表bean
 * 
 * 
 */
public class UserPrizeListPacket extends AndroidIQPacket implements
		Serializable {

	private final static long serialVersionUID = 5739771790506714691L;

	private final List<UserPrize> userPrize;

	public UserPrizeListPacket() {
		userPrize = new ArrayList<UserPrize>();
	}

	public void addUserPrize(UserPrize hongkongdicount) {
		userPrize.add(hongkongdicount);
	}

	public List<UserPrize> getaddUserPrize() {

		return userPrize;
	}

	/*
	 * 
	 * <query xmlns="dw:user:prize"> <userPrizes> <userPrize></userPrize>
	 * <userPrize></userPrize> </userPrizes> </query>
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// For a single prize P the output is <query xmlns="dw:user:prize"
		// ><userPrizes>P</userPrizes></query>, where P is its toString string.
		buf.append("<query xmlns=\"").append("dw:user:prize").append("\" ")
				.append(">");

		synchronized (userPrize) {
			buf.append("<userPrizes>");
			for (UserPrize entry : userPrize) {
				buf.append(entry.toString());
			}
			buf.append("</userPrizes>");
		}

		buf.append("</query>");

		return buf.toString();
	}

}
