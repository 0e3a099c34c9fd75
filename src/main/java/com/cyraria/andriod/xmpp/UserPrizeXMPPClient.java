/*
 * Builds GET queries in the dw:user:prize namespace for a user's coupons: one coupon picked by
 * upid and uid, or a paged list by uid. Each constructor builds its packet, gives it an ID from
 * getpacketID(), registers the callback under that ID and passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UserPrizeXMPPClient extends XMPPClient {
	/**
	 * 根据upid获得用户的优惠券
	 */
	public UserPrizeXMPPClient(String upid,int uid,XMPPCallbackInterface callBackHandler) {
		/* 获得查询信息 */
		IQPacket packet = getIQPacket(upid,uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		// The ID goes on the packet before registering and queuing, so both share one key.
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 根据uid，和优惠券的ID（upid）获得用户的优惠券
	 * <br>
	 * 接口类型：IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:prize<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * upid:用户优惠券ID<br>
	 * uid:用户ID<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQPacket(String upid,int uid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		// upid is a String and is escaped, while uid is an int here and is written as a plain
		// number. No paging values are sent.
		String chileElementXML="<query xmlns=\"dw:user:prize\">"
			+ "<upid>"+StringUtils.escapeForXML(upid)+"</upid>"
				+ "<uid>"+uid+"</uid>"
					+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}

	/**
	 * 获得用户的优惠券卡券
	 */
	public UserPrizeXMPPClient(String uid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler) {
		/* 获得查询信息 */
		super.setStartRow(startRow);
		// Set before getIQUidPacket runs, because the list builder reads these values back through
		// getStartRow() and getMaxRow().
		super.setMaxRow(maxRow);
		IQPacket packet = getIQUidPacket(uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	
	/**
	 * <br>
	 * 根据用户的uid查找相应的用户优惠券<br>
	 * 接口类型:IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:prize<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQUidPacket(String uid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		// In this form uid is a String, so it is XML-escaped rather than written as an int.
		// Example: uid "8", startRow 0, maxRow 20 gives
		// <uid>8</uid><startRow>0</startRow><endRow>20</endRow>.
		String chileElementXML="<query xmlns=\"dw:user:prize\">"
			+ "<uid>"+StringUtils.escapeForXML(uid)+"</uid>"
				+ "<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow>"
					+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
	
	

	
}
