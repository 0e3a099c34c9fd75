/*
 * Reply carrying a single User; its child XML wraps the user's toString output in a
 * dw:user:profile query, and a null user gives an empty query element.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.User;

import java.io.Serializable;

/**
 * 用户资料bean
 *
 */
public class UserProfilePacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"dw:user:profile\" >" + SystemUtil.isStrNull(user) + "</query>";
	}
}
