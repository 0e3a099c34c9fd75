/*
 * Builds GET queries about a user's coupons. One constructor asks for a paged list for one
 * merchant (dw:merchant:discount); the other asks for the details of one coupon
 * (dw:merchant:discount:details). Each constructor gives its packet an ID from getpacketID(),
 * registers the callback under that ID and passes the packet to addPacket(). Only the list form
 * sets and sends paging values.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 获得用户的优惠券清单
 *
 */
public class UserDiscountXMPPClient extends XMPPClient {
	/**
	 * Public copy of the uid. Only the paged constructor assigns it, so it stays 0 after the
	 * detail constructor.
	 */
	public int uid;
	public UserDiscountXMPPClient(int uid,int mcid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler) {
		this.uid = uid;
		/* 获得查询信息 */
		super.setStartRow(startRow);
		// Set before getIQPacket runs, because the list builder reads these values through
		// getStartRow() and getMaxRow().
		super.setMaxRow(maxRow);
		IQPacket packet = getIQPacket(uid, mcid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	
	/**
	 * Detail form: no paging values are set here, and the builder it calls sends none.
	 */
	public UserDiscountXMPPClient(int uid,String mcdid,XMPPCallbackInterface callBackHandler) {
		IQPacket packet = getIQPacket(uid, mcdid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * <br>
	 * 获得用户对应商户的优惠券清单<br>
	 * 接口类型：IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:merchant:discount<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * mcid:商户ID<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQPacket(int uid,int mcid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		// Example: uid 3, mcid 40, startRow 0, maxRow 10 gives
		// <uid>3</uid><mcid>40</mcid><version>1.5</version><startRow>0</startRow><endRow>10</endRow>.
		String chileElementXML = "<query xmlns=\"dw:merchant:discount\">"
			+ "<uid>"+uid+"</uid>"
				+ "<mcid>"+mcid+"</mcid>"
					+ "<version>1.5</version><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow>"
			+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}

	
	/**
	 * <br>
	 * 获得商户优惠券详情<br>
	 * 接口类型：IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:merchant:discount:details<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * mcdid:商户优惠券ID<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQPacket(int uid,String mcdid) {
		// The overload is chosen only by the type of the second argument: an int mcid selects the
		// list query, and a String mcdid selects this one. The mcdid string is XML-escaped.
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		String chileElementXML = "<query xmlns=\"dw:merchant:discount:details\">"
			+ "<uid>"+uid+"</uid>"
				+ "<mcdid>"+StringUtils.escapeForXML(mcdid)+"</mcdid>"
					+ "<version>1.5</version>"
			+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
	
}
