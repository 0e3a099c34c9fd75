/*
 * Builds GET requests for a user's VIP memberships in two forms. One is a paged list under
 * dw:user:vip with an escaped key and an optional cid. The other is a single lookup under
 * dw:user:vip:query:only by uvid and uid. Both forms send version 1.5. Each constructor assigns a
 * packet id, registers the callback under it and hands the IQ to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class MyVipXMPPClient extends XMPPClient {
	public MyVipXMPPClient(int uid, String cid,String key, int startRow, int maxRow, XMPPCallbackInterface inCallBackHandler){
		// Paging is stored first because getIQPacket(int,String,String) reads it from the base
		// class.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		// The key and cid are passed in the reverse of the constructor's parameter order.
		IQ iq = getIQPacket(uid,key,cid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public MyVipXMPPClient(String uvid,int uid , XMPPCallbackInterface inCallBackHandler){
		IQ iq = getIQPacket(uvid,uid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(int uid,String key,String cid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta ;
		// The values "0", "", "null" and null all mean no cid, and the cid element is then
		// omitted. The string comparisons run before the null check without risk, because
		// "0".equals(null) returns false.
		if("0".equals(cid)||"".equals(cid)||"null".equals(cid)||cid==null){
			// The key goes through StringUtils.escapeForXML, while cid in the other branch is
			// inserted as given.
			atta = "<query xmlns=\"dw:user:vip\"><uid>"+uid+"</uid>"+"<key>"+StringUtils.escapeForXML(key)+"</key>"+
			"<startRow>"+super.getStartRow()+"</startRow>"+
			"<endRow>"+super.getMaxRow()+"</endRow>"+"<version>1.5</version></query>";
		}else{
			 atta = "<query xmlns=\"dw:user:vip\"><uid>"+uid+"</uid><cid>"+cid+"</cid>"+"<key>"+StringUtils.escapeForXML(key)+"</key>"+
				"<startRow>"+super.getStartRow()+"</startRow>"+
				"<endRow>"+super.getMaxRow()+"</endRow>"+"<version>1.5</version></query>";
		}
		qq.setChildElementXML(atta);
		return qq;
	}
	public IQPacket getIQPacket(String uvid ,int uid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// The uvid is inserted unchanged, so a null value is sent as the text "null".
		String atta = "<query xmlns=\"dw:user:vip:query:only\"><uvid>"+uvid+"</uvid><uid>"+uid+"</uid>"+"<version>1.5</version></query>";
		qq.setChildElementXML(atta);
		return qq;
		
	}
}
