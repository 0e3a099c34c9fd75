package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class VipBandingXMPPClient extends XMPPClient{
	/**
	 * the method is for show Vip Card Info
	 *
	 * @param uid
	 * @param key
	 * @param startRow
	 * @param maxRow
	 * @param callbackInterface
	 */
	public VipBandingXMPPClient(int uid,String key,int startRow,int maxRow,XMPPCallbackInterface callbackInterface){
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet packet = getIQPacket(uid,key);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	/**
	 * 
	 * the method is for show Vip Card Info
	 * 
	 * @param uid
	 * @param key
	 * @return
	 */
	public IQPacket getIQPacket(int uid,String key){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		// The vway element is always 1 in this list query. The maxRow value is sent as endRow.
		String xml = "<query xmlns=\"dw:merchant:vip\"><vway>1</vway><uid>"+uid+
		"</uid><key>"+StringUtils.escapeForXML(key)+"</key><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		iq.setChildElementXML(xml);
		return iq;
	}

	/**
	 * the method is for show Vip Card Detail Info
	 *
	 * @param uid
	 * @param mid
	 * @param callbackInterface
	 */
	public VipBandingXMPPClient(int uid,int mid,XMPPCallbackInterface callbackInterface){
		// The detail query carries no paging, so any row limits set elsewhere are not sent.
		Packet packet = getIQPacket(uid,mid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}

	/**
	 * 
	 * the method is for show Vip Card Detail Info
	 * 
	 * @param uid
	 * @param mid
	 * @return
	 */
	public IQPacket getIQPacket(int uid,int mid){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:merchant:vip\"><uid>"+uid+
		"</uid><mid>"+mid+"</mid></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
	
	
}
