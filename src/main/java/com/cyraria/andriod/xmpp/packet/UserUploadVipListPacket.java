/*
 * Holds a list of UserUploadVip entries plus an upvid string, but its XML carries only the upvid;
 * the list is stored and returned by getUploadVipList and is not serialized here.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserUploadVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户上传VIP列表bean
 * 
 *
 */
public class UserUploadVipListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 4660566053926744265L;

	private final List<UserUploadVip> uploadVipList;
	
	private String upvid = "";
	
	public UserUploadVipListPacket() {
		uploadVipList = new ArrayList<UserUploadVip>();
	}
	
	public String getUpvid() {
		return upvid;
	}

	public void setUpvid(String upvid) {
		this.upvid = upvid;
	}

	public void addUserUploadVip(UserUploadVip userUploadVip) {
		uploadVipList.add(userUploadVip);
	}
	
	public List<UserUploadVip> getUploadVipList() {
		
		return uploadVipList;
	}
	
	/*
	 *	 
	 *<query xmlns="dw:user:upload:vip">
	    <upvid>UUID</upvid>
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
	
		// For upvid abc the result is <query xmlns="dw:user:upload:vip"
		// ><upvid>abc</upvid></query>; string concatenation writes a null upvid as the text null.
		return "<query xmlns=\"" + "dw:user:upload:vip" + "\" " + ">" + "<upvid>" + upvid + "</upvid>" + "</query>"; 
	}
	
	
}
