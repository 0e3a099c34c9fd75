/*
 * Builds a check-in request and queues it. Each constructor turns its arguments into a SET query
 * in the dw:user:checkin namespace and stamps it with an ID from getpacketID(). It then registers
 * the callback under that ID and passes the packet to addPacket(). One form sends an address,
 * coordinates, notice and a location name; the other sends only an area ID and notice. The ID is
 * set on the packet before the callback is registered, so the callback key and the queued packet
 * carry the same ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UserCheckinXMPPClient extends XMPPClient {
	/**
	 * 用户签到使用此模式:uid地址(address)经度 纬度
	 */
	public UserCheckinXMPPClient(int uid,String address, double longitude,
			double latitude,String notice,String location,XMPPCallbackInterface callBackHandler) {
		/* 获得查询信息 */
		IQPacket packet = setIQPacket(uid,address, longitude, latitude,notice,location);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		// The same pID string is used both as the packet's ID and as the key for the callback
		// handler.
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 用户签到使用此模式:uid地位ID(aid)
	 */
	public UserCheckinXMPPClient(int uid,String aid,String notice,XMPPCallbackInterface callBackHandler) {
		/* 获得查询信息 */
		IQPacket packet = setIQPacket(uid,aid,notice);
		/* 获得查询包唯一ID ，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	
	
	/**
	 * <br>
	 * 用户签到接口<br>
	 * 接口类型:IQ <br>
	 * type:SET<br>
	 * 接口XMLNS:dw:user:checkin<br>
	 * 
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * address:地址<br>
	 * longitude:经度<br>
	 * latitude:纬度
	 * notice:是否通知好友
	 * location:用户签到时输入的地点名称
	 * @return IQ
	 * 
	 */
	public IQPacket setIQPacket(int uid,String address, double longitude,
			double latitude,String notice,String location) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.SET);
		// Coordinates are appended with Java's double-to-string conversion, so 116.4 stays "116.4"
		// but 0.0001 becomes "1.0E-4". The three string fields are XML-escaped; uid and the
		// coordinates are not.
		String chileElementXML = "<query xmlns=\"dw:user:checkin\">"
			+ "<uid>"+uid+"</uid>"
				+ "<address>" + StringUtils.escapeForXML(address) + "</address>"
				+ "<longitude>" + longitude + "</longitude>"
				+ "<latitude>" + latitude + "</latitude>"
				+ "<notice>" + StringUtils.escapeForXML(notice) + "</notice>"
				+ "<location>" + StringUtils.escapeForXML(location) + "</location>"
				+ "</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
	
	/**
	 * <br>
	 * 用户签到接口<br>
	 * 接口类型:IQ <br>
	 * type:SET<br>
	 * 接口XMLNS:dw:user:checkin<br>
	 * 
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * aid:地区ID<br>
	 * uid:用户ID<br>
	 * notice:是否通知好友<br>
	 * @return IQ
	 * 
	 */
	public IQPacket setIQPacket(int uid,String aid,String notice) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.SET);
		// This form sends only uid, aid and notice, with no coordinates or location name. uid is
		// written as a plain decimal int, and aid and notice are escaped.
		String chileElementXML = "<query xmlns=\"dw:user:checkin\">"
			+ "<uid>"+uid+"</uid>"
				+ "<aid>" + StringUtils.escapeForXML(aid) + "</aid>"
				+ "<notice>" + StringUtils.escapeForXML(notice) + "</notice>"
				+ "</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
	
	
}
