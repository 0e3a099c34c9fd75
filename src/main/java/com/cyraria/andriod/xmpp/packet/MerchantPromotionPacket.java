/*
 * Collects Promotion entries and renders them as a promotions element inside a query in the
 * dw:merchant:promotion namespace, each entry written by its toString text in insertion order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Promotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantPromotionPacket extends AndroidIQPacket implements  Serializable{

	private static final long serialVersionUID = 4120027636840148815L;

	private final List<Promotion> promotionList = new ArrayList<Promotion>();

	public void addPromotion(Promotion promotion) {
		promotionList.add(promotion);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it appear in the XML.
	 */
	public List<Promotion> getPromotionList() {
		return promotionList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:promotion\" ");
		buf.append(">");
		synchronized (promotionList) {
			buf.append("<promotions>");
			for (Promotion entry : promotionList) {
				buf.append(entry.toString());
			}
			buf.append("</promotions>");
		}
		buf.append("</query>");
		return buf.toString();
	}

}
