/*
 * Reply carrying found users in insertion order; it can also be written back as XML under
 * dw:user:friends:search, the namespace its provider is registered for.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找好友列表bean
 *
 */
public class UserFriendsListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 1L;

	private List<User> userList = new ArrayList<User>();

	public List<User> getUserList() {
		return userList;
	}

	public void addUserList(User user) {
		userList.add(user);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"").append("dw:user:friends:search").append("\" ").append(">");
		// Each user's markup is whatever User.toString returns, so that method must produce the
		// element XML; an empty list still yields an empty users element.
		synchronized (userList) {
			buf.append("<users>");
			for (User entry : userList) {
				buf.append(entry.toString());
			}
			buf.append("</users>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
