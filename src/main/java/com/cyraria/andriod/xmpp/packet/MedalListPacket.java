/*
 * Collects Medal entries and renders them as a medals element inside a query in the
 * dw:system:medal namespace, with each entry passed through SystemUtil.isStrNull in insertion
 * order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Medal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedalListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Medal> medalList = new ArrayList<Medal>();

	public List<Medal> getMedalList() {
		return medalList;
	}

	/**
	 * Appends one Medal to the end of the list; duplicates are kept, so a medal added twice is
	 * written twice.
	 */
	public void addMedalList(Medal medal) {
		medalList.add(medal);
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:system:medal\" ");
		buf.append(">");
		synchronized (medalList) {
			buf.append("<medals>");
			for (Medal entry : medalList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</medals>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}
}
