/*
 * Builds a SET query in the dw:user:ext:invite namespace that asks for an invitation to be sent by
 * mail or msn. It sends the sender's account details and message, plus one recipient entry. The
 * constructor builds the packet, gives it an ID from getpacketID(), registers the callback under
 * that ID and passes the packet to addPacket().
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 发送邀请好友的mail或者msn
 *
 */
public class UserExtInviteXMPPClient extends XMPPClient {
	/**根据toUser(即：mail或msn)，和用户发送mail或msn帐号和密码，发送message到这个帐号上面
	 * @param toUser
	 * @param msn
	 * @param mail
	 * @param password
	 * @param message
	 * @param callbackInterface
	 */
	public UserExtInviteXMPPClient(String toUser,String msn,String mail,String password,String message,XMPPCallbackInterface callbackInterface) {
		/* 获得查询信息 */
		IQPacket packet = (IQPacket)getIQPacket(toUser,msn,mail,password,message);
		/* 获得查询包唯一ID，并放入hashMap中 */
		String pID = super.getpacketID();
		// The ID is set on the packet before it is registered and queued, so the callback key
		// matches the ID the packet carries.
		packet.setPacketID(pID);
		super.addCallbackHandler(pID, callbackInterface);
		/* 查询信息放入队列 */
		super.addPacket(packet);
	}
	/**
	 * <br>
	 * 发送邀请好友的mail或者msn<br>
	 * 接口类型:IQ<br>
	 * type:SET<br>
	 * 接口XMLNS:dw:user:ext:invite<br>
	 * <br>
	 * 接口入参描述:<br>
	 * msn:用户的msn帐号,非必填<br>
	 * mail:用户的mail帐号,非必填<br>
	 * password：用户的密码,非必填<br>
	 * message：发送的邀请邮件内容或者msn内容<br>
	 * toUser：msn或者mail
	 * @return IQ
	 * 
	 */
	private Packet getIQPacket(String toUser,String msn,String mail,String password,String message) {
		IQPacket iqP = new IQPacket();
		iqP.setType(IQ.Type.SET);
		
		// The sender's msn, mail, password and message are each escaped into their own elements
		// before the recipient list is opened.
		String chileElementXML="<query xmlns=\"dw:user:ext:invite\">"
			+ "<msn>"+StringUtils.escapeForXML(msn)+"</msn>"
				+ "<mail>"+StringUtils.escapeForXML(mail)+"</mail>"
					+ "<password>"+StringUtils.escapeForXML(password)+"</password>"
						+ "<message>"+StringUtils.escapeForXML(message)+"</message>"
							+ "<users>"
		                      + "<user>";
		 // toUser is written as <mail> whenever mail is not exactly the empty string. That
		 // includes a null mail, because "".equals(null) is false. Example: mail "x", msn "" gives
		 // <users><user><mail>toUser</mail></user></users>.
		 if(!"".equals(mail))
			 chileElementXML = chileElementXML + "<mail>"+StringUtils.escapeForXML(toUser)+"</mail>";
		 // This check is separate, not an else: with both mail and msn non-empty, toUser is sent
		 // twice, as <mail> and as <msn>. With both empty, the <user> element is left with no
		 // content.
		 if(!"".equals(msn))
			 chileElementXML = chileElementXML + "<msn>"+StringUtils.escapeForXML(toUser)+"</msn>";
			 
		 // Closes user, users and query in that order, matching the three elements opened above.
		 chileElementXML = chileElementXML + "</user>"
			                      + "</users>"
							+"</query>";
		iqP.setChildElementXML(chileElementXML);
		return iqP;
	}
}
