/*
 * Collects Prize entries and renders them as a prizes element inside a query in the
 * dw:merchant:prize namespace, appending each entry's toString text in the order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Prize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantPrizeListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = -4065947861816890694L;

	private final List<Prize> merchantPrizeList = new ArrayList<Prize>();

	public void addPrize(Prize prize) {
		merchantPrizeList.add(prize);
	}

	public List<Prize> getPrizeList() {
		return merchantPrizeList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:prize\" ");
		buf.append(">");
		// When no prize was added, the result is the query element wrapping an empty prizes
		// element.
		synchronized (merchantPrizeList) {
			buf.append("<prizes>");
			for (Prize entry : merchantPrizeList) {
				buf.append(entry.toString());
			}
			buf.append("</prizes>");
		}
		buf.append("</query>");
		return buf.toString();

	}

}
