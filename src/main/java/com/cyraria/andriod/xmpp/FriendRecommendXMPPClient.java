/*
 * Queues a paged GET IQ that asks for friend recommendations for a user id given as a string. The
 * callback is registered under the generated packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class FriendRecommendXMPPClient extends XMPPClient {

	public FriendRecommendXMPPClient(String uid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
		// Paging must be set before getIQPacket, because it reads the values back from the base
		// class.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet packet = this.getIQPacket(uid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		this.addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}

	public IQPacket getIQPacket(String uid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		
		// The uid is escaped because it is a String. A fixed version element is always appended
		// after the paging fields.
		String xml= "<query xmlns=\"dw:user:recommend\"><uid>"+StringUtils.escapeForXML(uid)+"</uid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow><version>1.5</version></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
}
