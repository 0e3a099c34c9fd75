/*
 * Holds Notice objects and renders them as an IQ child element: a query element wrapping a notices
 * element with each notice's toString output in list order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitorListPacket extends AndroidIQPacket implements
		Serializable {

	private static final long serialVersionUID = -1063575856049165090L;

	/**
	 * getNoticeList returns this list itself, so anything added through it appears in later XML
	 * output.
	 */
	private final List<Notice> noticeList = new ArrayList<Notice>();

	public void addNotice(Notice notice) {
		noticeList.add(notice);
	}

	public List<Notice> getNoticeList() {
		return noticeList;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:address:visitor\" ");
		buf.append(">");
		// The append loop holds this list's monitor; an empty list still yields an empty notices
		// element.
		synchronized (noticeList) {
			buf.append("<notices>");
			for (Notice entry : noticeList) {
				buf.append(entry.toString());
			}
			buf.append("</notices>");
		}
		buf.append("</query>");
		return buf.toString();
	}

}
