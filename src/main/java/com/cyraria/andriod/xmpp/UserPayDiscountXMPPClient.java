/*
 * Builds GET queries about a user's order discounts: a paged list (dw:user:pay:discount) or the
 * details of one order (dw:user:pay:discount:details). The shared builder chooses between them by
 * whether its type string is empty. Each constructor gives its packet an ID from getpacketID(),
 * registers the callback and passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

/**
 * 获得当前用户订单优惠明细
 *
 */
public class UserPayDiscountXMPPClient extends XMPPClient {
	/**
	 * 获得用户订单优惠清单,type不为空时获得订单优惠详细
	 * @param type
	 * @param uid
	 * @param startRow
	 * @param maxRow
	 * @param callBackHandler
	 */
	public UserPayDiscountXMPPClient(String type,int uid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler) {
		/* 获得查询信息 */
		super.setStartRow(startRow);
		// Only this constructor sets paging values, and they are sent only when type is null or
		// empty.
		super.setMaxRow(maxRow);
		IQPacket packet = getIQPacket(type,uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	
	/**
	 * 获得订单优惠详细
	 * @param mid
	 * @param callBackHandler
	 */
	public UserPayDiscountXMPPClient(int mid,XMPPCallbackInterface callBackHandler) {
		// The fixed "1" is non-empty, so the builder takes the details branch and mid is sent as
		// <mid>. No paging values are set here, and none are sent.
		IQPacket packet = getIQPacket("1",mid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	
	
	/**<br>
	 * 获得当前用户订单优惠清单接口<br>
	 * 接口类型:IQ <br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:pay:discount<br>
	 * type不为空时使用dw:user:pay:discount:details,入参为mid<br>
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQPacket(String type,int id) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);
		
		String chileElementXML = null;
		// A null or empty type gives the paged list, with id sent as <uid>. Example: type null, id
		// 5, startRow 0, maxRow 10 gives <uid>5</uid><startRow>0</startRow><endRow>10</endRow>.
		if(type == null || "".equals(type)) {
		chileElementXML="<query xmlns=\"dw:user:pay:discount\">"
			+ "<uid>"+id+"</uid>"
				+ "<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow>"
					+"</query>";
		} else {
				// Any non-empty type gives this branch. The id goes into <mid>, and the paging
				// values are not sent even when the first constructor set them.
				chileElementXML="<query xmlns=\"dw:user:pay:discount:details\">"
					+ "<mid>"+id+"</mid>"
						+"</query>";
		}
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
}
