/*
 * Wraps UserVip entries in a userVips element of a dw:user:bind:vip query, one toString fragment
 * per entry in the order added. It uses the same model and wrapper tag as MyVipListPacket and
 * differs only in namespace.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我绑定的VIP链表bean
 * 
 *
 */
public class VipBingListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 8769740131606048625L;

	/**
	 * Final and set once in the constructor; getUserVipList hands back this same list, not a copy.
	 */
	private final List<UserVip> userVipList;
	
	public VipBingListPacket() {
		userVipList = new ArrayList<UserVip>();
	}
	
	public void addUserVip(UserVip userVip) {
		userVipList.add(userVip);
	}
	
	public List<UserVip> getUserVipList() {
		
		return userVipList;
	}
	
	/*
	 *	 
	 *<query xmlns="dw:user:bind:vip">
	    <userVips>
		    <userVip>
		       ....
		    </userVip>
			<userVip>
		        ....
		    </userVip>	    
		</userVips>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:user:bind:vip").append("\" ").append(">");
       
        synchronized (userVipList) {
        	buf.append("<userVips>");
            for (UserVip entry : userVipList) {
            	buf.append(entry.toString());
            }
            buf.append("</userVips>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
