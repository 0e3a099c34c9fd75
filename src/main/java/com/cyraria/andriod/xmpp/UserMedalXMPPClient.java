/*
 * Builds a paged GET query in the dw:user:medal namespace for a user's medal list. The constructor
 * stores the uid, sets the paging values, builds the packet, gives it an ID from getpacketID(),
 * registers the callback and passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

public class UserMedalXMPPClient extends XMPPClient {
	/**
	 * 获得用户的勋章清单
	 * @param uid
	 * @param startRow
	 * @param maxRow
	 * @param callBackHandler
	 */
	public UserMedalXMPPClient(int uid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler) {
		// Assigns the public uid field declared below the constructor; Java allows this use of a
		// field declared later in the class.
		this.uid = uid;
		/* 获得查询信息 */
		super.setStartRow(startRow);
		// Set before getIQPacket, because the builder reads these values back through
		// getStartRow() and getMaxRow().
		super.setMaxRow(maxRow);
		IQPacket packet = getIQPacket(uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	public int uid;

	/**<br>
	 * 获得用户的勋章清单<br>
	 * 接口类型:IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:medal<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQPacket(int uid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		// Example: uid 9, startRow 0, maxRow 30 gives
		// <uid>9</uid><startRow>0</startRow><endRow>30</endRow>.
		String chileElementXML="<query xmlns=\"dw:user:medal\">"
			+ "<uid>"+uid+"</uid>"
				+ "<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow>"
					+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
	
}
