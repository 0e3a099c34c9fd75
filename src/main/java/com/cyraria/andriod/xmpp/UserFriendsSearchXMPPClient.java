/*
 * Builds a paged GET query in the dw:user:friends:search namespace that searches users by keyword.
 * The constructor keeps the keyword, sets the paging values, builds the packet, gives it an ID
 * from getpacketID(), registers the callback and passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 根据关键字搜索用户
 *
 */
public class UserFriendsSearchXMPPClient extends XMPPClient {
	/**
	 * Public copy of the keyword as given, before escaping.
	 */
	public String keyword;
	public UserFriendsSearchXMPPClient(String keyword,int startRow,int maxRow,XMPPCallbackInterface callbackInterface) {
		this.keyword = keyword;
		// Set before the builder runs, because the builder reads them back through getStartRow()
		// and getMaxRow().
		super.setMaxRow(maxRow);
		super.setStartRow(startRow);
		/* 获得查询信息 */
		IQPacket packet = (IQPacket)getIQPacket(keyword);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		super.addCallbackHandler(pID, callbackInterface);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 根据用户输入关键字keyword，或者用户名,关键字匹配用户名模糊查询移动客户端用户名称<br>
	 * 接口类型:IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:friends:search<br>
	 * <br>
	 * 接口入参描述:<br>
	 * keyword：关键字<br>
	 * startRow:结果集开始位置<br>
	 * endRow:结果集最大返回行数<br>
	 * @return IQ
	 * 
	 */
	private Packet getIQPacket(String keyword) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);
		
		// Only the keyword is escaped; the paging numbers go in as plain ints. Example: keyword
		// "li", startRow 20, maxRow 10 gives
		// <keyword>li</keyword><startRow>20</startRow><endRow>10</endRow>.
		String chileElementXML="<query xmlns=\"dw:user:friends:search\">"
			+ "<keyword>"+StringUtils.escapeForXML(keyword)+"</keyword>"
				+ "<startRow>"+super.getStartRow()+"</startRow>"
						+ "<endRow>"+super.getMaxRow()+"</endRow>"
							+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
}
