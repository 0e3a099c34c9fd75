/*
 * Packages UserStats entries into a dw:system:stats:operate query, joining each entry's toString
 * output in insertion order inside a userVips wrapper element.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送统计信息bean
 * 
 *
 */
public class StatisticsPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 1L;

	private final List<UserStats> userStatsList;
	
	public StatisticsPacket() {
		userStatsList = new ArrayList<UserStats>();
	}
	
	/**
	 * Appends one UserStats; duplicates are kept and each addition is serialized once.
	 */
	public void addUserVip(UserStats userStats) {
		userStatsList.add(userStats);
	}
	
	public List<UserStats> getUserStatsList() {
		
		return userStatsList;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:system:stats:operate").append("\" ").append(">");
       
        synchronized (userStatsList) {
        	// The wrapper tag is userVips here, so a reader of this query must expect that element
        	// name rather than one based on the stats type.
        	buf.append("<userVips>");
            for (UserStats entry : userStatsList) {
            	buf.append(entry.toString());
            }
            buf.append("</userVips>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
