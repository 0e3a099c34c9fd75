/*
 * Builds and queues a dw:user:share IQ: one constructor sends a SET describing a share made by a
 * user, the other sends a GET keyed by mcid. Both give the packet a fresh ID, register the
 * callback under it and then queue it.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 分享
 *
 */
public class ShareXMPPClient extends XMPPClient {
	
	public ShareXMPPClient(int uid,int vway,String type,String content,String source
			,String user,String lat,String lng,XMPPCallbackInterface callBackHandler) {
		
		Packet  xmppPacket = getIQPacket(uid,vway,type,content,source,user,lat,lng);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	/**
	 * 分享信息
	 * @param uid 用户id
	 * @param vway 登陆来源
	 * @param type 分享方式
	 * @param content 分享内容
	 * @param source 分享来源
	 * @param user 分享用户
	 * @param lat 纬度
	 * @param lng 经度
	 */
	public IQPacket getIQPacket(int uid,int vway,String type,String content,String source
			,String user,String lat,String lng) {
		IQPacket qq = new IQPacket();
		    qq.setType(IQ.Type.SET);
		    // Only the two int fields go in unescaped; every string is XML-escaped. lng fills the
		    // longitude element and lat the latitude element even though the parameters list lat
		    // first, so swapping the arguments swaps the coordinates in the query.
		    String str="<query xmlns=\"dw:user:share\">" +
		    		"<uid>" 		+ uid 		+ "</uid>" +
		    		"<vway>" 		+ vway 		+ "</vway>" +
		    		"<type>" 		+ StringUtils.escapeForXML(type) 		+ "</type>" +
		    		"<content>" 	+ StringUtils.escapeForXML(content) 	+ "</content>" +
		    		"<source>" 		+ StringUtils.escapeForXML(source) 	+ "</source>" +
		    		"<username>" 	+ StringUtils.escapeForXML(user) 		+ "</username>" +
		    		"<longitude>" 	+ StringUtils.escapeForXML(lng) 		+ "</longitude>" +
		    		"<latitude>" 	+ StringUtils.escapeForXML(lat) 		+ "</latitude>" +
		    		"</query>";
			qq.setChildElementXML(str);
		return qq;
	}

	public ShareXMPPClient(String mcid,XMPPCallbackInterface callBackHandler) {

		Packet  xmppPacket = getIQPacket(mcid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		addPacket(xmppPacket);
	}

	/**
	 * The mcid string is escaped, so for example A&B is sent as A&amp;B inside the mcid element.
	 */
	public IQPacket getIQPacket(String mcid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String str="<query xmlns=\"dw:user:share\">" +
				"<mcid>" + StringUtils.escapeForXML(mcid) + "</mcid>" +
				"</query>";
		qq.setChildElementXML(str);
		return qq;
	}

}
