/*
 * Sends one account-binding request chosen by a command code: reading or changing the bound mail
 * and mobile, confirming a binding with a code, or cancelling a binding. The constructor delegates
 * to getIQPacket, which maps the command to one of three packet builders, and only when a packet
 * results gives it a fresh ID, registers the callback and queues it. All three builders share
 * appendMailMobile, so a null mail or mobile is simply left out of the query.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UserBindingXMPPClient extends XMPPClient {
    
	//修改绑定信息      
	public static final int COMMAND_SET_USER_BINGING = 1;
	//获取绑定信息
	public static final int COMMAND_GET_USER_BINGING = 0;
	//验证用户通过邮箱确认的绑定验证
	public static final int COMMAND_USER_BINGING_MAIL_CONFIRM = 6;
	//验证用户通过邮箱进行的取消绑定
	public static final int COMMAND_USER_BINGING_MAIL_CANCEL = 8;
	//验证用户通过手机确认绑定
	public static final int COMMAND_USER_BINGING_MOB_CONFIRM = 5;
	//验证用户通过手机进行取消绑定
	public static final int COMMAND_USER_BINGING_MOB_CANCEL = 7;
	//验证用户邮箱手机原始绑定方式
	public static final int COMMAND_USER_BINGING_CONFIRM = 2;
	//验证用户通过原始信息取消绑定
	public static final int COMMAND_USER_BINGING_CANCEL = 3;
	
	/**
	 * The packet returned by getIQPacket is discarded here; the registering and queuing done
	 * inside that call is what takes effect.
	 */
	public UserBindingXMPPClient(int uid,String mail,String mobile,String code,int command,XMPPCallbackInterface callBackHandler) {
		getIQPacket(uid, mail, mobile, code, command,callBackHandler);
	}
	
	private IQPacket getIQPacket(int uid,String mail,String mobile,String code,int command,XMPPCallbackInterface callBackHandler){
		IQPacket  xmppPacket = null;
		// GET and SET share one query shape. The three cancel commands (3, 7, 8) share the cancel
		// packet, and the three confirm commands (2, 5, 6) share the confirm packet. A command
		// matching no case yields null.
		switch(command){
		  case COMMAND_GET_USER_BINGING :
			  xmppPacket = userBindingPacket(uid, mail, mobile,IQ.Type.GET);
			  break;
		  case COMMAND_SET_USER_BINGING : 
			  xmppPacket = userBindingPacket(uid, mail, mobile,IQ.Type.SET);
			  break;
		  case COMMAND_USER_BINGING_CANCEL : 
			  xmppPacket = userBindingCancelPacket(uid, mail, mobile);
			  break;
		  case COMMAND_USER_BINGING_MAIL_CANCEL : 
			  xmppPacket = userBindingCancelPacket(uid, mail, mobile);
			  break;
		  case COMMAND_USER_BINGING_CONFIRM : 
		  case COMMAND_USER_BINGING_MAIL_CONFIRM : 
			  xmppPacket = userBindingCfmPacket(uid, mail, mobile, code);
			  break;
		  case COMMAND_USER_BINGING_MOB_CANCEL :
			  xmppPacket = userBindingCancelPacket(uid, mail, mobile);
			  break;
		  case COMMAND_USER_BINGING_MOB_CONFIRM :
			  xmppPacket = userBindingCfmPacket(uid, mail, mobile, code);
		  	  break;
		}
		// An unknown command, for example 4, leaves the packet null, so nothing is registered or
		// queued and the request is silently dropped.
		if(xmppPacket != null){
			String packetID = getpacketID();
			xmppPacket.setPacketID(packetID);
			addCallbackHandler(packetID, callBackHandler);	
			addPacket(xmppPacket);
		}
		return xmppPacket;
	}
		
	/**
	 * Used for both the GET read (command 0) and the SET update (command 1); only the IQ type
	 * differs between them.
	 */
	private IQPacket userBindingPacket(int uid, String mail, String mobile,IQ.Type iqType){
		IQPacket  qq = new IQPacket();
		qq.setType(iqType);
		StringBuilder sb = new StringBuilder();
		sb.append("<query xmlns=\"dw:user:binding\">");
		sb.append("<uid>");
		sb.append(uid);
		sb.append("</uid>");
		appendMailMobile(mail,mobile,sb);
		sb.append("</query>");
		qq.setChildElementXML(SystemUtil.isStrNull(sb));
		return qq;
	}
    
	/**
	 * Each element is appended only when its value is non-null, so a mail with a null mobile
	 * yields just a mail element; an empty string still produces an empty element.
	 */
	private void appendMailMobile(String mail,String mobile,StringBuilder sb){
		if(mail != null){
			sb.append("<mail>");
			sb.append(StringUtils.escapeForXML(mail));
			sb.append("</mail>");
		}
		if(mobile != null){
			sb.append("<mobile>");
			sb.append(StringUtils.escapeForXML(mobile));
			sb.append("</mobile>");
		}
	}
	
	private IQPacket userBindingCfmPacket(int uid, String mail, String mobile,String code){
		IQPacket  qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		StringBuilder sb = new StringBuilder();
		sb.append("<query xmlns=\"dw:user:binding:confirm\">");
		sb.append("<uid>");
		sb.append(uid);
		sb.append("</uid>");
		appendMailMobile(mail,mobile,sb);
		// The code element is always written, empty when code is null, unlike mail and mobile,
		// which are omitted when null.
		sb.append("<code>");
		if(code != null){
			sb.append(StringUtils.escapeForXML(code));
		}
		sb.append("</code>");
		sb.append("</query>");
		qq.setChildElementXML(SystemUtil.isStrNull(sb));
		return qq;
	}
	
	/**
	 * Cancel requests carry no code, only the uid plus whichever of mail and mobile is non-null.
	 */
	private IQPacket userBindingCancelPacket(int uid, String mail, String mobile){
		IQPacket  qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		StringBuilder sb = new StringBuilder();
		sb.append("<query xmlns=\"dw:user:binding:cancel\">");
		sb.append("<uid>");
		sb.append(uid);
		sb.append("</uid>");
		appendMailMobile(mail,mobile,sb);
		sb.append("</query>");
		qq.setChildElementXML(SystemUtil.isStrNull(sb));
		return qq;
	}
	
}
