/*
 * Collects Dynamic entries and renders them as an IQ child element: a query element in the
 * dw:address:dynamic:info namespace wrapping a dynamics element, with each entry passed through
 * SystemUtil.isStrNull and appended in the order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Dynamic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressDynamicPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = -1063575856049165090L;

	/**
	 * The list is final, so addDynamic, getDynamicList and getChildElementXML all work on this one
	 * instance for the packet's whole life.
	 */
	private final List<Dynamic> dynamicList = new ArrayList<Dynamic>();

	public void addDynamic(Dynamic dynamic) {
		dynamicList.add(dynamic);
	}

	public List<Dynamic> getDynamicList() {
		return dynamicList;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:address:dynamic:info\" ");
		buf.append(">");
		synchronized (dynamicList) {
			buf.append("<dynamics>");
			for (Dynamic entry : dynamicList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</dynamics>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
