/*
 * Renders User entries as a dw:iq:roster query, appending each user's toString output inside a
 * users element in the order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户请求好友列表
 */
public class UserRosterListPacket extends AndroidIQPacket implements Serializable{
	private static final long serialVersionUID = 8249036099865330631L;
	/**
	 * Final and created in the constructor; getRosterList exposes this same list, so additions
	 * through either path appear in the next serialization.
	 */
	private final List<User> rosterList;
	
	public UserRosterListPacket() {
		rosterList = new ArrayList<User>();
	}
	
	public void addRoster(User user) {
		rosterList.add(user);
	}
	
	public List<User> getRosterList() {
		return rosterList;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:iq:roster").append("\" ").append(">");
        synchronized (rosterList) {
        	buf.append("<users>");
            for (User entry : rosterList) {
            	// A null user throws NullPointerException here.
            	buf.append(entry.toString());
            }
            buf.append("</users>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
}
