/*
 * Holds UserVip entries and renders them inside a userVips element of a dw:user:vip query, one
 * toString fragment per entry in the order they were added. The list is fixed at construction and
 * shared with callers through getUserVipList, so additions through either path show up in the next
 * getChildElementXML result.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送vip列表bean
 * 
 *
 */
public class MyVipListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 8249036099865330631L;

	private final List<UserVip> uservipList;
	
	public MyVipListPacket() {
		uservipList = new ArrayList<UserVip>();
	}
	
	public void addUserVip(UserVip uservip) {
		uservipList.add(uservip);
	}
	
	public List<UserVip> getUserVipList() {
		
		return uservipList;
	}
	
	/*
	 *	 
	 *<query xmlns="dw:user:vip">
	    <userVips>
		    <userVip>
		        <mid>uuid</mid>
		        <name></name>
		        <boss></boss>
		        ..
		        ..
		    </userVip>
			 <userVips>
		        <mid>uuid</mid>
		        <name></name>
		        <boss></boss>
		        ..
		        ..
		    </userVip>	    
		</userVips>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:user:vip").append("\" ").append(">");
       
        // Holding the list's monitor during the loop keeps out only other code that locks this
        // same list object.
        synchronized (uservipList) {
        	buf.append("<userVips>");
            for (UserVip entry : uservipList) {
            	buf.append(entry.toString());
            }
            buf.append("</userVips>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
