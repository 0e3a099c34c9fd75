/*
 * Collects UserPrize entries and renders them as a userPrizes element inside a query in the
 * dw:user:prized namespace, appending each entry's toString text in the order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserPrize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantLotteryListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = -3229580558562889806L;

	private final List<UserPrize> userPrize = new ArrayList<UserPrize>();

	public void addUserPrize(UserPrize lottery) {
		userPrize.add(lottery);
	}

	/**
	 * Returns the live list itself, so entries added through it are serialized along with those
	 * passed to addUserPrize.
	 */
	public List<UserPrize> getaddUserPrize() {
		return userPrize;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:prized\" ");
		buf.append(">");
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
