/*
 * Builds a SET query in the dw:user:consume namespace that records a purchase made with a user's
 * coupon. The constructor builds the packet, gives it an ID from getpacketID(), registers the
 * callback under that ID and then passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UserConsumeDiscountXMPPClient extends XMPPClient {
	public UserConsumeDiscountXMPPClient(int uid,int udid,String mcid,String amount,XMPPCallbackInterface callBackHandler) {
		/* 获得查询信息 */
		IQPacket packet = setIQPacket(uid,udid,mcid,amount);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * <br>
	 * 用户使用优惠券消费<br>
	 * 接口类型：IQ<br>
	 * type:SET<br>
	 * 接口XMLNS:dw:user:consume<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * udid:用户优惠券ID<br>
	 * mcdid:商家优惠券ID<br>
	 * mcid:商户ID<br>
	 * amount:消费金额<br>
	 * 
	 * @return IQ
	 * 
	 */
	public IQPacket setIQPacket(int uid,int udid,String mcid,String amount) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.SET);

		// uid and udid are written as plain ints. mcid and amount are strings and are XML-escaped,
		// so the caller passes the amount already formatted as text, for example "12.50". A fixed
		// <version>1.5</version> element comes before <mcid>.
		String chileElementXML="<query xmlns=\"dw:user:consume\">"
			+ "<uid>"+uid+"</uid>"
				+ "<udid>"+udid+"</udid>"
					+ "<mcdid>"+udid+"</mcdid>"
						+ "<version>1.5</version><mcid>"+StringUtils.escapeForXML(mcid)+"</mcid>"
						+ "<amount>"+StringUtils.escapeForXML(amount)+"</amount>"
							+ "</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}

}
