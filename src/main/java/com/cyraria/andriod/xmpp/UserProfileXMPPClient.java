/*
 * Builds XMPP IQ packets for user profile and vCard requests and queues them through the inherited
 * XMPPClient. Each constructor builds one or two packets with the builder methods below and gives
 * each a fresh ID from getpacketID. It then registers a callback under that ID with
 * addCallbackHandler and calls addPacket, so a reply can be matched to its handler by ID. Profile
 * queries use the dw:user:profile namespace, and avatars travel as vcard-temp vCards.
 */
package com.cyraria.andriod.xmpp;

import android.os.Handler;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.service.impl.UserAvatarCallbackImpl;
import com.cyraria.andriod.activity.service.impl.UserProfileCallbackImpl;
import com.cyraria.andriod.activity.service.impl.UserUploadAvatarCallbackImpl;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UserProfileXMPPClient extends XMPPClient {
	
	/**
	 * Looks the user up by username, mail and mobile together; the reply goes to a
	 * UserProfileCallbackImpl built from the username and the database helper.
	 */
	public UserProfileXMPPClient(String username, String mobile, String mail,CurrentUserDBHelper currentUserHelper){
		Packet packet = getUserProfilePacket(username, mobile, mail);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		XMPPCallbackInterface callBackHandler = new UserProfileCallbackImpl(username,currentUserHelper);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
	}
	public UserProfileXMPPClient(String username,XMPPCallbackInterface callbackinterface){
		Packet packet = getUserProfilePacket(username);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackinterface);
		super.addPacket(packet);
	}
	
	/**
	 * Same flow as the username lookup, but queries by numeric uid, which needs no XML escaping.
	 */
	public UserProfileXMPPClient(int uid,XMPPCallbackInterface callbackinterface){
		Packet packet = getUserProfilePacket(uid);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackinterface);
		super.addPacket(packet);
	}
	
	/**
	 * Sends two packets: the profile query for the username and a vCard GET with no recipient.
	 * Under vcard-temp that GET asks for the sending account's own vCard. Each packet gets its own
	 * ID, but both IDs map to the same callback instance, so that handler receives either reply.
	 */
	public UserProfileXMPPClient(String username,CurrentUserDBHelper currentUserHelper){
		Packet packet = getUserProfilePacket(username);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		XMPPCallbackInterface callBackHandler = new UserProfileCallbackImpl(username,currentUserHelper);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet);
		
		Packet packet1 = getVcard();
		// A new ID is drawn rather than reusing the first, since the ID is what links each reply
		// to its registered handler.
		packetID = getpacketID();
		packet1.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet1);
		
	}
	
	/**
	 * Works like the helper-based constructor, but the vCard GET is addressed to the named user
	 * and both replies go to the caller's callback; the int parameter only selects this overload
	 * and is never read.
	 */
	public UserProfileXMPPClient(String username,XMPPCallbackInterface callbackinterface,int i){
		Packet packet = getUserProfilePacket(username);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackinterface);
		super.addPacket(packet);
		
		Packet packet1 = getVcard(username);
		packetID = getpacketID();
		packet1.setPacketID(packetID);
		addCallbackHandler(packetID, callbackinterface);
		super.addPacket(packet1);
	
		
	}
	
	
	/**
	 * Fetches only the named user's vCard; a UserAvatarCallbackImpl built with the Handler and
	 * appPath receives the reply.
	 */
	public UserProfileXMPPClient(String username,Handler handler,String appPath){
		XMPPCallbackInterface callBackHandler = new UserAvatarCallbackImpl(username,handler,appPath);
		Packet packet1 = getVcard(username);
		String packetID = getpacketID();
		packet1.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet1);
		
	}
	
	public UserProfileXMPPClient(XMPPCallbackInterface callbackinterface,String username){
		Packet packet1 = getVcard(username);
		String packetID = getpacketID();
		packet1.setPacketID(packetID);
		addCallbackHandler(packetID, callbackinterface);
		super.addPacket(packet1);
		
	}
	
	/**
	 * Uploads an avatar as a vCard SET; the reply goes to a UserUploadAvatarCallbackImpl given the
	 * fixed relative path .dwcache/avatars.
	 */
	public UserProfileXMPPClient(String username,String base64code){
		XMPPCallbackInterface callBackHandler = new UserUploadAvatarCallbackImpl(username,".dwcache/avatars");
		Packet packet1 = setVcard(username, base64code);
		String packetID = getpacketID();
		packet1.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(packet1);
		
	}
	
	/**
	 * Sends a profile update built from the User model; unlike the other constructors, it
	 * registers no callback for the reply.
	 */
	public UserProfileXMPPClient(User user){
		Packet packet = setUserProfilePacket(user);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		super.addPacket(packet);
	}
	
	/**
	 * With no to address set, the GET targets the sending account's own vCard.
	 */
	public IQPacket getVcard(){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "<vCard xmlns='vcard-temp'/>";
		iq.setChildElementXML(xml);
		return iq;
	}
	
	public IQPacket getVcard(String username){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		// The recipient is the username joined to a fixed domain with @, so the request names that
		// user's bare JID.
		iq.setTo(username+"@"+"messaging.example");
		String xml = "<vCard xmlns='vcard-temp'/>";
		iq.setChildElementXML(xml);
		return iq;
	}
	
	public IQPacket setVcard(String username,String base64code){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		iq.setTo(username+"@"+"messaging.example");
		// The vCard carries only a PHOTO element labelled image/jpeg, with the escaped Base64 text
		// placed in BINVAL.
		String xml = "<vCard xmlns='vcard-temp'><PHOTO><TYPE>image/jpeg</TYPE><BINVAL>"+
						StringUtils.escapeForXML(base64code)+"</BINVAL></PHOTO></vCard>";
		iq.setChildElementXML(xml);
		return iq;
	}
	/**
	 * 
	 * set userProfile Packet to new model
	 */
	public IQPacket setUserProfilePacket(User user){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		StringBuilder xmlSb = new StringBuilder();
		// The uid element is written first, followed by the XML that XMLBeanUtil.converModelTXml
		// produces from the User, all inside one dw:user:profile query.
		xmlSb.append("<query xmlns=\"dw:user:profile\">");
		xmlSb.append("<uid>");
		xmlSb.append(user.getUid());
		xmlSb.append("</uid>");
		String xml = XMLBeanUtil.converModelTXml(user, User.class);
		xmlSb.append(xml);
		xmlSb.append("</query>");
		String xmlString= SystemUtil.isStrNull(xmlSb);
		iq.setChildElementXML(xmlString);
		return iq;
	}

	public IQPacket getUserProfilePacket(String username){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		// The username is escaped, so characters such as & or < cannot break the query XML.
		String xml = "<query xmlns=\"dw:user:profile\"><username>"+StringUtils.escapeForXML(username)+"</username></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
	
	public IQPacket getUserProfilePacket(int uid){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:user:profile\"><uid>"+uid+"</uid></query>";
		iq.setChildElementXML(xml);
		return iq;
	}

	public IQPacket getUserProfilePacket(String username,String mobile, String mail){
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		// Elements are written in the order username, mail, mobile, which differs from the
		// parameter order username, mobile, mail.
		String xml = "<query xmlns=\"dw:user:profile\"><username>"+StringUtils.escapeForXML(username)+
					"</username><mail>"+StringUtils.escapeForXML(mail)+"</mail><mobile>"+StringUtils.escapeForXML(mobile)+"</mobile></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
}
