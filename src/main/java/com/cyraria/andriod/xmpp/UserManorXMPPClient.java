/*
 * Builds a paged GET query in the dw:user:manor namespace for a user's neighbour list. The
 * constructor stores the uid, sets the paging values, builds the packet, gives it an ID from
 * getpacketID(), registers the callback and passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 获得用户的邻居列表
 *
 */
public class UserManorXMPPClient extends XMPPClient {
	/**
	 * Public copy of the uid given to the constructor.
	 */
	public int uid;
	public UserManorXMPPClient(int uid,int startRow,int maxRow,XMPPCallbackInterface callbackInterface) {
		this.uid = uid;
		// Set before getIQPacket, because the builder reads them back through the base getters.
		super.setMaxRow(maxRow);
		super.setStartRow(startRow);
		
		/* 获得查询信息 */
		IQPacket packet = (IQPacket)getIQPacket(uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		super.addCallbackHandler(pID, callbackInterface);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 根据用户ID获得用户的邻居列表<br>
	 * 接口类型:IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:manor<br>
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	private Packet getIQPacket(int uid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);
		
		// Example: uid 5, startRow 0, maxRow 15 gives
		// <uid>5</uid><startRow>0</startRow><endRow>15</endRow>.
		String chileElementXML="<query xmlns=\"dw:user:manor\">"
			+ "<uid>"+uid+"</uid>"
				+ "<startRow>"+super.getStartRow()+"</startRow>"
					+ "<endRow>"+super.getMaxRow()+"</endRow>"
							+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
}
