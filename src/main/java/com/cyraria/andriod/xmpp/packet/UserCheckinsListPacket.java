/*
 * Collects Notice entries as check-ins and renders them as a dw:user:notice query with a notices
 * wrapper, each entry's toString output in insertion order. The output has the same namespace and
 * wrapper as NoticeListPacket, so a receiver cannot tell the two apart from the XML alone.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送签到列表bean
 * 
 *
 */
public class UserCheckinsListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 8249036099865330631L;

	/**
	 * Final and set in the constructor; getCheckinsList returns this list itself, so callers can
	 * add to it directly.
	 */
	private final List<Notice> checkinsList;
	
	public UserCheckinsListPacket() {
		checkinsList = new ArrayList<Notice>();
	}
	
	public void addCheckins(Notice checkins) {
		checkinsList.add(checkins);
	}
	
	public List<Notice> getCheckinsList() {
		
		return checkinsList;
	}
	
	/*
	 * 
	 *<query xmlns="dw:user:notice">
	    <notices>
		    <notice>
		        <tid>uuid</tid>
		        <mid>商家id</mid>
		        <mname>商家名称</mname>
		        ......
		    </userVip>
			 <notice>
		        <tid>uuid</tid>
		        <mid>商家id</mid>
		        <mname>商家名称</mname>
		        ......
		    </userVip>	    
		</notices>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:user:notice").append("\" ").append(">");
       
        synchronized (checkinsList) {
        	buf.append("<notices>");
            for (Notice entry : checkinsList) {
            	buf.append(entry.toString());
            }
            buf.append("</notices>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
