/*
 * Reads or sets a user's outside provider account through queries in the dw:user:ext:provider
 * namespace. The (uid, pid) constructor builds a GET query; the UserExtProvider constructor builds
 * a SET query from that object's getters. Either way the packet gets an ID from getpacketID(), the
 * callback is registered under that ID and the packet is passed to addPacket(). Both builders
 * assemble the query with a StringBuilder and appendXML, and they pass the result through
 * SystemUtil.isStrNull.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserExtProvider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户外接拥有帐号
 *
 */
public class UserExtProviderXMPPClient extends XMPPClient {
	/**
	 * 获得用户外接拥有帐号
	 * @param uid
	 * @param pid
	 * @param callback
	 */
	public UserExtProviderXMPPClient(int uid,int pid,XMPPCallbackInterface callback) {
		// The builder is declared to return Packet but creates an IQPacket, so this cast holds.
		IQPacket packet = (IQPacket)getGetProviderPacket(uid,pid);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callback);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * 用户外接设置账号
	 * @param userProvider
	 * @param callback
	 */
	public UserExtProviderXMPPClient(UserExtProvider userProvider,XMPPCallbackInterface callback) {
		// Set form: the whole request comes from the UserExtProvider getters; the ID, callback and
		// queue steps match the get form.
		IQPacket packet = (IQPacket)getSetProviderPacket(userProvider);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		packet.setPacketID(pID);
		addCallbackHandler(pID, callback);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * <br>
	 * 用户设置外接账号接口<br>
	 * 接口类型:IQ <br>
	 * type:SET<br>
	 * 接口XMLNS:dw:user:ext:provider<br>
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID,必填<br>
	 * pid:供应商ID,必填<br>
	 * account：供应商的user帐号,必填<br>
	 * password:供应商的密码,必填<br>
	 * issyn:是否同步,必填<br>
	 *  @return IQ
	 */
	private Packet getSetProviderPacket(UserExtProvider userProvider) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.SET);
		
		StringBuilder chileElementXML = new StringBuilder();
		chileElementXML.append("<query xmlns=\"dw:user:ext:provider\">");
		// Elements are added in a fixed order: uid, pid, account, password, issyn. account and
		// password are escaped first; the numeric values and issyn are turned into text by
		// concatenating with an empty string.
		appendXML(chileElementXML,"uid",""+userProvider.getUid());
		appendXML(chileElementXML,"pid",""+userProvider.getPid());
		appendXML(chileElementXML,"account",StringUtils.escapeForXML(userProvider.getAccount()));
		appendXML(chileElementXML,"password",StringUtils.escapeForXML(userProvider.getPassword()));
		appendXML(chileElementXML,"issyn",""+userProvider.getIssyn());
		chileElementXML.append("</query>");
		// The assembled content goes through SystemUtil.isStrNull before becoming the packet's
		// child element XML; the GET builder does the same.
		iqP.setChildElementXML(SystemUtil.isStrNull(chileElementXML));
		return iqP;
	}
	
	/**
	 * <br>
	 * 用户获得外接账号接口<br>
	 * 接口类型:IQ <br>
	 * type:GET<br>
	 * 接口XMLNS:dw:user:ext:provider<br>
	 * <br>
	 * 接口入参描述:<br>
	 * uid:用户ID,必填<br>
	 * pid:供应商ID,非必填<br>
	 *  @return IQ
	 */
	public Packet getGetProviderPacket(int uid,int pid) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.GET);

		StringBuilder chileElementXML = new StringBuilder();
		chileElementXML.append("<query xmlns=\"dw:user:ext:provider\">");
		// uid is always passed to appendXML; pid is passed only when it is positive.
		appendXML(chileElementXML,"uid",uid+"");
		// A pid of zero or less leaves pid out. Example: uid 7, pid 0 passes only uid; uid 7, pid
		// 3 passes both uid and pid.
		if(pid > 0)
			appendXML(chileElementXML,"pid",pid+"");
		chileElementXML.append("</query>");
		iqP.setChildElementXML(SystemUtil.isStrNull(chileElementXML));
		return iqP;
	}
	
}
