/*
 * Wraps a list of Notice entries as a dw:address:nearby:notice query, placing each notice's
 * toString output in a notices element in insertion order. The list is filled through
 * addNearbyNotice or the returned live list before getChildElementXML is called; nothing here
 * sorts or filters, so the caller must set any ordering.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近签到列表bean
 */
public class NearbyNoticeListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 8249036099865330631L;

	/**
	 * Created empty in the constructor and never reassigned, so the serializer can iterate it
	 * without a null check.
	 */
	private final List<Notice> nearbyNoticeList;
	
	public NearbyNoticeListPacket() {
		nearbyNoticeList = new ArrayList<Notice>();
	}
	
	public void addNearbyNotice(Notice nearbyNotice) {
		nearbyNoticeList.add(nearbyNotice);
	}
	
	public List<Notice> getNearbyNoticeList() {
		
		return nearbyNoticeList;
	}
	
	/*
	 *	 附近签到
	 *
	 *
	 *<query xmlns="dw:address:nearby:notice">
	    <notices>
		    <notice>
		        <uid></uid>
		        <nickName></nickName>
		        <photo><photo>
		        <utime></utime>
		        <distance></distance>
		        .......
		    </userVip>
			<notice>
		        <uid></uid>
		        <nickName></nickName>
		        <photo><photo>
		        <utime></utime>
		        <distance></distance>
		        ......
		    </userVip>	    
		</notices>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:address:nearby:notice").append("\" ").append(">");
       
        synchronized (nearbyNoticeList) {
        	buf.append("<notices>");
            for (Notice entry : nearbyNoticeList) {
            	// Entries go out verbatim: two added notices produce <notices>AB</notices>, where
            	// A and B are their toString strings.
            	buf.append(entry.toString());
            }
            buf.append("</notices>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
