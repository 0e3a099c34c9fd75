/*
 * Collects Merchant entries and renders them as a merchants element inside a query in the
 * dw:merchant namespace, appending each entry's toString text in insertion order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 8249036099865330631L;

	private final List<Merchant> merchantList = new ArrayList<Merchant>();

	public void addMerchant(Merchant merchant) {
		merchantList.add(merchant);
	}

	public List<Merchant> getMerchantList() {
		return merchantList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant\" ");
		buf.append(">");
		// With two merchants added, the output is the query start tag, then <merchants>, then the
		// two toString texts back to back, then </merchants></query>.
		synchronized (merchantList) {
			buf.append("<merchants>");
			for (Merchant entry : merchantList) {
				buf.append(entry.toString());
			}
			buf.append("</merchants>");
		}
		buf.append("</query>");
		return buf.toString();
	}

}
