/*
 * Builds paged GET queries in the dw:user:ext:friends namespace for a user's outside friend lists.
 * One form queries by msn account plus a list selector; the other queries by mail. Each
 * constructor sets the paging values, builds the packet, gives it an ID from getpacketID(),
 * registers the callback and passes the packet to addPacket(). The builders return Packet but
 * always create an IQPacket, so the constructors' cast holds.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 根据uid，msn，extFriend获得用户的msn好友列表或者mail好友列表
 *
 */
public class UserExtFriendsXMPPClient extends XMPPClient {
	public UserExtFriendsXMPPClient(int uid,String msn,String extFriend,int startRow,int maxRow,XMPPCallbackInterface callbackInterface) {
		// Paging values are stored before the builder runs, because the builder reads them back
		// through getStartRow() and getMaxRow().
		super.setMaxRow(maxRow);
		super.setStartRow(startRow);
		/* 获得查询信息 */
		IQPacket packet = (IQPacket)getIQPacket(uid, msn,extFriend);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		super.addCallbackHandler(pID, callbackInterface);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 根据mail，uid获得用户的msn好友列表或者mail好友列表
	 */
	public UserExtFriendsXMPPClient(int uid,String mail,int startRow,int maxRow,XMPPCallbackInterface callbackInterface) {
		// Mail form: it follows the same steps in the same order as the msn form; only the builder
		// it calls differs.
		super.setMaxRow(maxRow);
		super.setStartRow(startRow);
		/* 获得查询信息 */
		IQPacket packet = (IQPacket)getIQPacket(mail,uid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		super.addCallbackHandler(pID, callbackInterface);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 根据uid，msn，extFriend获得用户的msn好友列表或者mail好友列表<br>
	 * 接口类型:IQ<br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:ext:friends<br>
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID<br>
	 * msn:msn帐号<br>
	 * fresh:获取msn好友列表或者mail好友列表<br>
	 * @return IQ
	 * 
	 */
	private Packet getIQPacket(int uid,String msn,String extFriend) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		// The extFriend argument is sent in the <fresh> element. Both strings are escaped, and the
		// paging values go in as startRow and endRow.
		String chileElementXML="<query xmlns=\"dw:user:ext:friends\">"
			+ "<uid>"+uid+"</uid>"
				+ "<msn>"+StringUtils.escapeForXML(msn)+"</msn>"
					+ "<fresh>"+StringUtils.escapeForXML(extFriend)+"</fresh>"
						+ "<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow>"
							+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
	
	/**
	 * The overload is chosen by argument order: (String, int) selects this mail query and (int,
	 * String, String) selects the msn one. Element order also differs: mail comes before uid here.
	 */
	private Packet getIQPacket(String mail,int uid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		String chileElementXML="<query xmlns=\"dw:user:ext:friends\">"
			+ "<mail>"+StringUtils.escapeForXML(mail)+"</mail>"
				+ "<uid>"+uid+"</uid>"
					+ "<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow>"
						+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
}
