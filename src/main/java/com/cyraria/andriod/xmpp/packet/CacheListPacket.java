/*
 * Holds a single UserCache and renders it, passed through SystemUtil.isStrNull, inside a query
 * element in the dw:cache:date namespace.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserCache;

import java.io.Serializable;

public class CacheListPacket extends AndroidIQPacket implements Serializable{

	private static final long serialVersionUID = -1850511241928276135L;
	
	/**
	 * Starts as a fresh instance so the field is not null before setUserCache runs; the setter
	 * replaces it outright, and the last value set is the one emitted.
	 */
	private UserCache userCache = new UserCache();
	
	public void setUserCache(UserCache userCache){
		this.userCache = userCache;
	}
	
	public UserCache getUserCache(){
		return userCache;
	}
	
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:cache:date\" ");
		buf.append(">");
		buf.append(SystemUtil.isStrNull(userCache));
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
