/*
 * Wraps a single UserPrize and puts the result of its toXML call inside a query element in the
 * dw:user:draw:prize namespace.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserPrize;

import java.io.Serializable;

public class DrawPrizeListPacket extends AndroidIQPacket implements Serializable{

	private static final long serialVersionUID = 8210783374503417808L;
	
	/**
	 * Starts as a fresh instance so toXML can be called even if setUserPrize never runs; setting
	 * null would make getChildElementXML throw a NullPointerException.
	 */
	private UserPrize userPrize = new UserPrize();
	
	public UserPrize getUserPrize(){
		return userPrize;
	}
	
	public void setUserPrize(UserPrize userPrize){
		this.userPrize = userPrize;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:draw:prize\"");
		buf.append(">");
		buf.append(userPrize.toXML());
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
