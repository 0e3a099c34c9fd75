/*
 * Accumulates MerchantHKDiscount entries and renders them as a merchantHKDiscounts element inside
 * a query in the dw:merchant:hk:discount namespace, with each entry passed through
 * SystemUtil.isStrNull in the order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantHKDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HongKongDiscountListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 8960912519392283212L;

	private final List<MerchantHKDiscount> hongkongdicountList = new ArrayList<MerchantHKDiscount>();

	public void addHongKongDiscount(MerchantHKDiscount hongkongdicount) {
		hongkongdicountList.add(hongkongdicount);
	}

	/**
	 * Hands out the same list instance the packet serializes, so changes made through it show up
	 * in the XML.
	 */
	public List<MerchantHKDiscount> getHongKongDiscount() {
		return hongkongdicountList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:hk:discount\" ");
		buf.append(">");
		// Holds the list's monitor while the wrapper and entries are written, so any code that
		// synchronizes on this list waits until the loop ends.
		synchronized (hongkongdicountList) {
			buf.append("<merchantHKDiscounts>");
			for (MerchantHKDiscount entry : hongkongdicountList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</merchantHKDiscounts>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
