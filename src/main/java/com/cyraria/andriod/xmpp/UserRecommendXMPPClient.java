/*
 * Sends one dw:user:recommend SET built from uid, phone, oid, ouid and type, with the reply routed
 * to the given callback by packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UserRecommendXMPPClient extends XMPPClient{
	/**
	 * 
	 * the constructor is for user recommend
	 * 
	 * @param uid
	 * @param callbackInterface
	 */
	public UserRecommendXMPPClient(int uid,String phone,String oid,String ouid,int type,XMPPCallbackInterface callbackInterface){
		Packet packet = getIQPacket(uid,phone,oid,ouid,type);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	/**
	 * 
	 * the method is for user recommend
	 * 
	 * @param uid
	 * @return
	 */
	public IQPacket getIQPacket(int uid,String phone,String oid,String ouid,int type){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		String xml = "";
		// An ouid of "" or "0" is sent as an empty ouid element; any other value is escaped and
		// sent. For example, ouid "0" yields <ouid></ouid>, while "42" yields <ouid>42</ouid>.
		// Every other field is encoded the same way in both branches.
		if ("".equals(ouid)||"0".equals(ouid)) {
			xml = "<query xmlns=\"dw:user:recommend\"><uid>"+uid+
			"</uid><phone>"+StringUtils.escapeForXML(phone)+"</phone><oid>"+StringUtils.escapeForXML(oid)+"</oid><ouid></ouid><type>"+type+"</type></query>";
		}else {
			xml = "<query xmlns=\"dw:user:recommend\"><uid>"+uid+
			"</uid><phone>"+StringUtils.escapeForXML(phone)+"</phone><oid>"+StringUtils.escapeForXML(oid)+"</oid><ouid>"+StringUtils.escapeForXML(ouid)+"</ouid><type>"+type+"</type></query>";
		}
		iq.setChildElementXML(xml);
		return iq;
	}
	

}
