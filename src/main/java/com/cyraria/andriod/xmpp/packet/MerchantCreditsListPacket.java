/*
 * Collects Merchant entries and renders them as a merchants element inside a query in the
 * dw:union:relation namespace, passing each entry through SystemUtil.isStrNull in insertion order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantCreditsListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = -2956116350663100502L;

	private final List<Merchant> merchantUnionList = new ArrayList<Merchant>();

	public void addMerchant(Merchant merchant) {
		merchantUnionList.add(merchant);
	}

	/**
	 * Returns the live list rather than a copy, so a caller can fill or alter the packet through
	 * it before the XML is built.
	 */
	public List<Merchant> getMerchantList() {
		return merchantUnionList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:union:relation\" ");
		buf.append(">");
		synchronized (merchantUnionList) {
			buf.append("<merchants>");
			for (Merchant entry : merchantUnionList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</merchants>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
