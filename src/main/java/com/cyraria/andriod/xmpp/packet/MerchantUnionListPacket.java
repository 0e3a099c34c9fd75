/*
 * Collects Merchant entries and renders them as a merchants element inside a query in the
 * dw:vip:union:relation namespace, appending each entry's toString text in insertion order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//联盟vip列表

public class MerchantUnionListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 7954411628210517770L;

	private final List<Merchant> merchantUnionList = new ArrayList<Merchant>();

	public void addMerchant(Merchant merchant) {
		merchantUnionList.add(merchant);
	}

	public List<Merchant> getMerchantList() {
		return merchantUnionList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:vip:union:relation\" ");
		buf.append(">");
		// The list's monitor is held while iterating, so code that synchronizes on this list
		// cannot change it mid-loop.
		synchronized (merchantUnionList) {
			buf.append("<merchants>");
			for (Merchant entry : merchantUnionList) {
				buf.append(entry.toString());
			}
			buf.append("</merchants>");
		}
		buf.append("</query>");
		return buf.toString();
	}

}
