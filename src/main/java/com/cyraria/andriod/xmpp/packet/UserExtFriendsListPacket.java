/*
 * Renders a list of User entries as a dw:user:ext:friends query, placing each user's toString
 * output inside a users element in insertion order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送扩展好友列表bean
 * 
 *
 */
public class UserExtFriendsListPacket extends AndroidIQPacket implements Serializable{

	/**
	 * Package-private and not final, so classes in this package can replace or change the list
	 * directly; it starts empty.
	 */
	List<User>userExtList = new ArrayList<User>();
	
	public List<User> getUserExtList() {
		return userExtList;
	}

	public void addUserExtList(User user) {
		userExtList.add(user);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:user:ext:friends").append("\" ").append(">");
  
        synchronized (userExtList) {
        	buf.append("<users>");
            for (User entry : userExtList) {
            	buf.append(entry.toString());
            }
            buf.append("</users>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}

	

}
