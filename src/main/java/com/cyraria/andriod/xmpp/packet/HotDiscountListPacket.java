/*
 * Accumulates MerchantDiscount entries and renders them as a merchantdiscounts element inside a
 * query in the dw:merchant:hot:discount namespace, each entry passed through SystemUtil.isStrNull
 * before it is appended.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotDiscountListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 3204628898052946747L;

	private final List<MerchantDiscount> merchantDiscountList = new ArrayList<MerchantDiscount>();

	public void addMerchantDiscount(MerchantDiscount MerchantDiscount) {
		merchantDiscountList.add(MerchantDiscount);
	}

	/**
	 * Returns the live list, not a copy, so callers can fill or change the packet through it.
	 */
	public List<MerchantDiscount> getMerchantDiscountList() {
		return merchantDiscountList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:hot:discount\" ");
		buf.append(">");
		// Locks the list itself while iterating, so code that also synchronizes on this list
		// cannot change it mid-loop.
		synchronized (merchantDiscountList) {
			buf.append("<merchantdiscounts>");
			for (MerchantDiscount entry : merchantDiscountList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</merchantdiscounts>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
