/*
 * Builds and queues a paged GET query in the dw:user:notice namespace that asks for a user's
 * check-in records by username or by uid. The constructor stores the paging values first, then
 * builds the packet, gives it an ID from getpacketID(), registers the callback under that ID and
 * passes it to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UserCheckinsXMPPClient extends XMPPClient {
	/**
	 * 系统根据用户的uid或者username查找对应签到记录:
	 * @param username :用户名
	 * @param uid :用户ID
	 * @param startRow 结果集开始位置
	 * @param maxRow 结果集最大返回行数
	 * @param callBackHandler 处理返回结果信息
	 */
	public UserCheckinsXMPPClient(String username,int uid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler) {
		// The builder reads these values back through getStartRow() and getMaxRow(), so they must
		// be set before getIQPacket is called.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		/* 获得查询信息 */
		IQPacket packet = getIQPacket(username,uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callBackHandler);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}



	/**<br>
	 * 根据用户的username或uid查找对应签到记录:<br>
	 * 接口类型:IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:notice<br>
	 * 
	 * <br>
	 * 接口入参描述:<br>
	 * username:用户名,不为null时使用<br>
	 * uid:用户ID<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	public IQPacket getIQPacket(String username,int uid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		String chileElementXML = null;
		// Any non-null username, even an empty string, takes this branch and the uid is dropped;
		// only a null username makes the query use uid. Example: username null, uid 12, startRow
		// 0, maxRow 20 gives <uid>12</uid><startRow>0</startRow><endRow>20</endRow>. endRow
		// carries maxRow unchanged.
		if(username != null) {
			chileElementXML="<query xmlns=\"dw:user:notice\">"
			+ "<username>"+StringUtils.escapeForXML(username)+"</username>"
				+ "<startRow>"+super.getStartRow()+"</startRow>"
					+ "<endRow>"+super.getMaxRow()+"</endRow>"
						+ "</query>";
		} else {
			chileElementXML="<query xmlns=\"dw:user:notice\">"
			+ "<uid>"+uid+"</uid>"
				+ "<startRow>"+super.getStartRow()+"</startRow>"
					+ "<endRow>"+super.getMaxRow()+"</endRow>"
						+ "</query>";
		}
		
		
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}


	
}
