/*
 * Builds dw:user:upload:vip queries that list, save and update a user's uploaded VIP card, queuing
 * each with a callback under a fresh packet ID. The listing constructor stores the row window in
 * the superclass first, because the GET builder reads it back. The save and update builders write
 * every UserUploadVip field into a SET. They differ in the type element, the source of the image
 * paths and whether upvid is sent. Text fields go through escapeXml, while numbers and formatted
 * dates are inserted directly.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserUploadVip;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class UserUploadVipXMPPClient extends XMPPClient{

	/**
	 * String.valueOf runs before escaping, so any value type is accepted and a null field is sent
	 * as the four letters null.
	 */
	private static String escapeXml(Object value) {
		return StringUtils.escapeForXML(String.valueOf(value)).toString();
	}

	public UserUploadVipXMPPClient(int uid,String cid,int startRow,int maxRow,XMPPCallbackInterface callbackInterface){
		// Must precede getIQPacket, which reads startRow and maxRow from the superclass.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet packet = getIQPacket(uid,cid);
		String packetID = getpacketID();
		SystemUtil.Log("packetID", "====="+packetID, "v");
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	/**
	 * Save path: fileSrc and oppositeImageSrc are sent unchanged as the two image elements.
	 */
	public UserUploadVipXMPPClient(UserUploadVip   uploadVip,XMPPCallbackInterface callbackInterface,String fileSrc,String oppositeImageSrc){
		Packet packet = getIQPacket(uploadVip,fileSrc,oppositeImageSrc);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	
	
	/**
	 * Update path: the image paths are taken from the model and trimmed inside getIQPacket.
	 */
	public UserUploadVipXMPPClient(UserUploadVip   uploadVip,XMPPCallbackInterface callbackInterface){
		Packet packet = getIQPacket(uploadVip);
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		addCallbackHandler(packetID, callbackInterface);
		super.addPacket(packet);
	}
	public IQPacket getIQPacket(UserUploadVip   uploadVip) {
		String frontImageSrc = "";
		// Keeps only the part after the first /image. For example, files/image/card/a.jpg splits
		// into files and /card/a.jpg, and /card/a.jpg is sent. If /image occurs again, only the
		// text up to its second occurrence is kept.
		if(SystemUtil.isNullJudge(uploadVip.getFrontImageSrc())){
			String [] src1 = uploadVip.getFrontImageSrc().split("/image");
			frontImageSrc = src1[1];
		}else{
			frontImageSrc=  "";
		}
		String  oppositeImageSrc = "";
		// The back image uses explicit checks instead: null, empty and the literal text null all
		// leave the element empty.
		if(uploadVip.getOppositeImageSrc()!=null&&!"".equals(uploadVip.getOppositeImageSrc())&&!"null".equals(uploadVip.getOppositeImageSrc())){
			String [] src2 = uploadVip.getOppositeImageSrc().split("/image");

			oppositeImageSrc = src2[1];
		}else{
			oppositeImageSrc = "";
		}
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		// Update request: the type is UpdateUserUploadVip and upvid is included. The three dates
		// pass through SystemUtil.getVipDateString, with effective taken from getRecTime.
		String xml = "<query xmlns=\"dw:user:upload:vip\"><uid>"+uploadVip.getUid()+
		"</uid><type>UpdateUserUploadVip</type><mname>"+escapeXml(uploadVip.getMname())+"</mname><vname>"+escapeXml(uploadVip.getVname())
		+
		"</vname><vnumber>"+escapeXml(uploadVip.getVnumber())+"</vnumber><description>"+escapeXml(uploadVip.getDescription())+"</description>"+
		"<vtype>"+escapeXml(uploadVip.getVtype())+"</vtype><phone>"+escapeXml(uploadVip.getPhone())+"</phone><realName>"+escapeXml(uploadVip.getRealName())+"</realName><frontImageSrc>"+escapeXml(frontImageSrc)+"</frontImageSrc>"+              
		"<oppositeImageSrc>"+escapeXml(oppositeImageSrc)+"</oppositeImageSrc><userImage>"+escapeXml(uploadVip.getUserImage())+
		"</userImage><integral>"+uploadVip.getIntegral()+"</integral><balance>"+uploadVip.getBalance()+"</balance><userCount>"+uploadVip.getUserCount()+"</userCount>"+
		"<starttime>"+SystemUtil.getVipDateString(uploadVip.getStarttime())+"</starttime><endtime>"+
		SystemUtil.getVipDateString(uploadVip.getEndtime())+"</endtime><effective>"+SystemUtil.getVipDateString(uploadVip.getRecTime())+"</effective><upvid>"+
		uploadVip.getUpvid()+"</upvid><cid>"+escapeXml(uploadVip.getCid())+"</cid></query>";

		
		iq.setChildElementXML(xml);
		return iq;
	}

	

public IQPacket getIQPacket(int uid,String cid) {
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.GET);
		String xml = "";
		// A cid that is empty, the text null, null itself or 0 leaves out the cid element and
		// lists by uid alone. Each equals call starts from the string literal, so a null cid
		// reaches the third test without throwing. For example, cid 7 adds <cid>7</cid>.
		if("".equals(cid)||"null".equals(cid)||cid==null||"0".equals(cid)){

		xml = "<query xmlns=\"dw:user:upload:vip\"><uid>"+uid+
		"</uid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		}else{
			xml = "<query xmlns=\"dw:user:upload:vip\"><uid>"+uid+"</uid><cid>"+escapeXml(cid)+
			"</cid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
		}
		iq.setChildElementXML(xml);
		return iq;
	}

	public IQPacket getIQPacket(UserUploadVip   uploadVip,String fileSrc,String oppositeImageSrc) {
		IQPacket iq = new IQPacket();
		iq.setType(IQ.Type.SET);
		// Save request: the type is SaveUserUploadVip, the image elements come from the arguments
		// and there is no upvid element; otherwise it uses the same field layout as the update
		// request.
		String xml = "<query xmlns=\"dw:user:upload:vip\"><uid>"+uploadVip.getUid()+
		"</uid><type>SaveUserUploadVip</type><mname>"+escapeXml(uploadVip.getMname())+"</mname><vname>"+escapeXml(uploadVip.getVname())
		+
		"</vname><vnumber>"+escapeXml(uploadVip.getVnumber())+"</vnumber><description>"+escapeXml(uploadVip.getDescription())+"</description>"+
		"<vtype>"+escapeXml(uploadVip.getVtype())+"</vtype><phone>"+escapeXml(uploadVip.getPhone())+"</phone><realName>"+escapeXml(uploadVip.getRealName())+"</realName><frontImageSrc>"+escapeXml(fileSrc)+"</frontImageSrc>"+              
		"<oppositeImageSrc>"+escapeXml(oppositeImageSrc)+"</oppositeImageSrc><userImage>"+escapeXml(uploadVip.getUserImage())+
		"</userImage><integral>"+uploadVip.getIntegral()+"</integral><balance>"+uploadVip.getBalance()+"</balance><userCount>"+uploadVip.getUserCount()+"</userCount>"+
		"<starttime>"+SystemUtil.getVipDateString(uploadVip.getStarttime())+"</starttime><endtime>"+
		SystemUtil.getVipDateString(uploadVip.getEndtime())+"</endtime><effective>"+SystemUtil.getVipDateString(uploadVip.getRecTime())+"</effective><cid>"+escapeXml(uploadVip.getCid())
	    +"</cid></query>";
		iq.setChildElementXML(xml);
		return iq;
	}
}
