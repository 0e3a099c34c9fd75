/*
 * Sends a SET IQ that deletes one item, given by a type string and an id, and registers the
 * callback under the generated packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class DataDelXMPPClient extends XMPPClient {

	/**
	 * The constructor takes the id first, but getIQPacket takes the type first.
	 */
	public DataDelXMPPClient(int deletedId,String type ,XMPPCallbackInterface callBackHandler){
		
		Packet packet = this.getIQPacket(type,deletedId);
		String packetID = this.getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}

	public IQPacket getIQPacket(String type,int deletedId){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
	
		// The type is escaped because it comes from a String; the id is an int. The query is
		// logged before it is attached.
		String xml = "<query xmlns=\"dw:user:delete:operate\"><type>"+StringUtils.escapeForXML(type)+"</type><delid>"+deletedId+"</delid></query>";
		SystemUtil.Log("ismsg", "set pack to delete xml="+xml, "v");
		qq.setChildElementXML(xml);
		return qq;
	}
}
