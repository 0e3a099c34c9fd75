/*
 * Collects MerchantPayDiscount entries and renders them, each by its toString text and in
 * insertion order, inside a query in the dw:merchant:pay:discount namespace.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.MerchantPayDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantPayDiscountPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 3204628898052946747L;

	private final List<MerchantPayDiscount> merchantPayDiscountList = new ArrayList<MerchantPayDiscount>();

	public void addMerchantPayDiscount(MerchantPayDiscount merchantPayDiscount) {
		merchantPayDiscountList.add(merchantPayDiscount);
	}

	public List<MerchantPayDiscount> getMerchantPayDiscountList() {
		return merchantPayDiscountList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:pay:discount\" ");
		buf.append(">");
		synchronized (merchantPayDiscountList) {
			// The wrapper is named merchantdiscounts, the same name MerchantDiscountListPacket
			// uses; only the query namespace distinguishes the two outputs.
			buf.append("<merchantdiscounts>");
			for (MerchantPayDiscount entry : merchantPayDiscountList) {
				buf.append(entry.toString());
			}
			buf.append("</merchantdiscounts>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
