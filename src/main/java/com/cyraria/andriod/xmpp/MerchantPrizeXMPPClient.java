/*
 * Builds prize-related IQs in three forms, one per constructor. The first is a paged GET of a
 * merchant's prizes (dw:merchant:prize). The second is a GET for one user prize id
 * (dw:user:prize). The third is a SET that pushes a prize message from uid to touid
 * (dw:push:prise:message). Every constructor assigns a fresh packet id, registers the callback
 * under it and hands the IQ to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class MerchantPrizeXMPPClient extends XMPPClient{
	public MerchantPrizeXMPPClient(int mcid , int startRow , int maxRow , XMPPCallbackInterface inCallBackHandler){
		// Paging is set before building because getIQPacket(int) reads startRow and maxRow from
		// the base class.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket(mcid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	/**
	 * This constructor takes one int and so cannot reuse getIQPacket(int), which would build the
	 * paged merchant query. It calls getupidIQPacket instead.
	 */
	public MerchantPrizeXMPPClient(int upid , XMPPCallbackInterface inCallBackHandler){
		IQ iq = getupidIQPacket(upid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	/**
	 * 推送奖品消息
	 */
	public MerchantPrizeXMPPClient(String upid , String uid , String touid ,String type , XMPPCallbackInterface inCallBackHandler){
		IQ iq = getIQPacket(upid ,uid ,touid ,type);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(int mcid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta = "<query xmlns=\"dw:merchant:prize\">"+
		"<mcid>"+mcid+"</mcid><startRow>"+super.getStartRow()+"</startRow>"+
		"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
	public IQPacket getupidIQPacket(int upid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// The upid value is written inside an element named mcid, and no paging elements are
		// added.
		String atta = "<query xmlns=\"dw:user:prize\"><mcid>"+upid+"</mcid></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
	public IQPacket getIQPacket(String upid ,String uid ,String touid ,String type){
		IQPacket qq = new IQPacket();
		// This is SET rather than GET because the request asks the server to push a message, not
		// to return data.
		qq.setType(IQ.Type.SET);
		  String atta = "<query xmlns=\"dw:push:prise:message\"><upid>"+upid+"</upid><uid>"+uid+"</uid><touid>"+touid+"</touid>"+"<type>"+type+"</type></query>";
		
		qq.setChildElementXML(atta);
		return qq;
	}
}
