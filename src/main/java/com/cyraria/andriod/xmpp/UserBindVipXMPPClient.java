/*
 * Queues a SET IQ in the dw:user:bind:vip namespace that binds a user to a VIP number, registering
 * the callback under the packet's fresh ID before queuing it.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UserBindVipXMPPClient extends XMPPClient {
	
	public UserBindVipXMPPClient(int uid,String vnumber,String mobile_no, int isAudit, int vid,
			int mcid, XMPPCallbackInterface callBackHandler) {
		Packet  xmppPacket = setIQPacket(uid,vnumber,mobile_no, isAudit, vid, mcid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	public IQPacket setIQPacket(int uid,String vnumber,String mobile_no, int isAudit, int vid,
			int mcid) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.SET);
		    // String fields are XML-escaped and int fields are inlined as digits; mobile_no is
		    // carried by the invite element.
		    String str= "<query xmlns=\"dw:user:bind:vip\">" +
		    		"<uid>"+ uid +"</uid>" +
		    		"<vnumber>"+ StringUtils.escapeForXML(vnumber) +"</vnumber>" +
		    		"<invite>"+ StringUtils.escapeForXML(mobile_no) +"</invite>" +
		            "<isAudit>"+ isAudit +"</isAudit>" +
		            "<vid>"+ vid +"</vid>" +
		            "<mcid>"+ mcid +"</mcid>" +
		    		"</query>";
			qq.setChildElementXML(str);
		return qq;
	}

}
