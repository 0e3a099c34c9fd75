/*
 * Serializes Notice entries as a dw:user:notice query with a single notices element, one toString
 * fragment per entry in list order. The list is created once, exposed live through getNoticeList,
 * and read again each time getChildElementXML runs.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeListPacket extends AndroidIQPacket implements Serializable {

	private final static long serialVersionUID = -3003542597710800697L;

	private final List<Notice> noticeList;

	public NoticeListPacket() {
		noticeList = new ArrayList<Notice>();
	}

	public void addNotice(Notice notice) {
		noticeList.add(notice);
	}

	public List<Notice> getNoticeList() {

		return noticeList;
	}

	/*
	 * 
	 *<query xmlns="dw:user:notice">
	    <notices>
		    <notice>
		        <tid>uuid</tid>
		        <mid></mid>
		        <mname></mname>
		        .......
		    </notice>
		     <notice>
		        <tid>uuid</tid>
		        <mid></mid>
		        <mname></mname>
		        ........
		    </userVip>	    
		</notices>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<query xmlns=\"").append("dw:user:notice").append("\" ")
				.append(">");

		// The synchronized block covers only the loop and the wrapper tags, and it excludes other
		// code only if that code locks the same list.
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
