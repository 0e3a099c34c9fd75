/*
 * Collects MerchantCategory entries and renders them as a merchantcategorys element inside a query
 * in the dw:merchant:category namespace, each entry passed through SystemUtil.isStrNull in the
 * order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantCategoryListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 8249036099865330631L;

	/**
	 * Final, so the list the getter returns stays the list that getChildElementXML serializes.
	 */
	private final List<MerchantCategory> merchantCategoryList = new ArrayList<MerchantCategory>();

	public void addMerchantCategory(MerchantCategory merchantCategory) {
		merchantCategoryList.add(merchantCategory);
	}

	public List<MerchantCategory> getMerchantCategoryList() {
		return merchantCategoryList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:category\" ");
		buf.append(">");
		// Iterating under the list's own monitor keeps out any code that also synchronizes on this
		// list.
		synchronized (merchantCategoryList) {
			buf.append("<merchantcategorys>");
			for (MerchantCategory entry : merchantCategoryList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</merchantcategorys>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
