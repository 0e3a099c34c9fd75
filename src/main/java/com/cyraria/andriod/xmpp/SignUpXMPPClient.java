/*
 * Queues an in-band registration request: a SET IQ in the standard jabber:iq:register namespace
 * carrying username, password and display name, with the callback keyed to the packet's fresh ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 向openfire发送注册新用户请求
 *
 */
public class SignUpXMPPClient extends XMPPClient {	
	
	/**
	 * These three fields copy the constructor arguments; the packet is built from the arguments,
	 * not from these fields.
	 */
	public String username ;
	public String name ;
	public String password ;
	
	public SignUpXMPPClient(String username,String name,String password, int isMobile, XMPPCallbackInterface callBackHandler){
		this.username = username;
		this.name = name;
		this.password = password ;
		
		Packet  xmppPacket = getIQPacket(username,name,password,isMobile);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}

	private IQPacket getIQPacket(final String username, final String name,
			final String password, int isMobile) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.SET);
		    
            String str = "";
	    	// isMobile picks only the email marker: 0 sends android_androidplat_2.1, and any other
	    	// value, such as 1 or -1, appends :phone. The other elements are identical and escaped
	    	// in both branches.
	    	if(isMobile == 0){
	    		str = "<query xmlns='jabber:iq:register'>"+
		    			  "<username>" + StringUtils.escapeForXML(username) + "</username>"+
	    				  "<password>" + StringUtils.escapeForXML(password) +"</password>"
	    				  +"<name>" + StringUtils.escapeForXML(name) +"</name>"			
		        		  +"<email>android_androidplat_2.1</email>"+
		        		  "</query>";
	    	}else{
	    		str= "<query xmlns='jabber:iq:register'>"+
				    		"<username>"+ StringUtils.escapeForXML(username) +"</username>"+
	    					"<password>"+ StringUtils.escapeForXML(password) +"</password>"
	    					+"<name>"+ StringUtils.escapeForXML(name) +"</name>"			
				    		+"<email>android_androidplat_2.1:phone</email>"+
				    		"</query>";
	    	}
		    
			qq.setChildElementXML(str);
		return qq;
	}
	
}
