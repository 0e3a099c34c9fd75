/*
 * Collects MerchantDiscount entries and renders them as a merchantdiscounts element inside a query
 * in the dw:merchant:discount namespace, appending each entry's toString text and returning the
 * buffer's text without a SystemUtil pass.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.MerchantDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantDiscountListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 3204628898052946747L;

	private final List<MerchantDiscount> merchantDiscountList = new ArrayList<MerchantDiscount>();

	public void addMerchantDiscount(MerchantDiscount MerchantDiscount) {
		merchantDiscountList.add(MerchantDiscount);
	}

	public List<MerchantDiscount> getMerchantDiscountList() {
		return merchantDiscountList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:discount\" ");
		buf.append(">");
		// With no entries added, the result is <query xmlns="dw:merchant:discount"
		// ><merchantdiscounts></merchantdiscounts></query>, the blank before the closing bracket
		// coming from the first append.
		synchronized (merchantDiscountList) {
			buf.append("<merchantdiscounts>");
			for (MerchantDiscount entry : merchantDiscountList) {
				buf.append(entry.toString());
			}
			buf.append("</merchantdiscounts>");
		}
		buf.append("</query>");
		return buf.toString();
	}

}
