/*
 * Builds and queues a SET IQ that asks for VIP membership. Its callback is registered under the
 * packet's generated ID. The query carries the numeric ids, an optional uvid and a caller-supplied
 * XML fragment.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class ApplyVipXMPPClient extends XMPPClient {

	public ApplyVipXMPPClient(int vid,int uid,String vname,int aid,int mcid,String uvid,XMPPCallbackInterface callBackHandler,String user_inputInfoMerchant){
		
		// setIQPacket takes user_inputInfoMerchant before uvid, the reverse of the constructor's
		// order, so check positions when changing either signature. vname is not passed on.
		Packet packet = this.setIQPacket(vid,uid,vname,aid,mcid,user_inputInfoMerchant,uvid);
		
		String packetID = getpacketID();
		packet.setPacketID(packetID);
		
		addCallbackHandler(packetID,callBackHandler);
		
		super.addPacket(packet);
	}
	
	public IQPacket setIQPacket(int vid,int uid,String vname,int aid,int mcid,String user_inputInfoMerchant,String uvid){
		
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		String xml;
		// The uvid element is written, first in the query, only when uvid is neither null nor
		// empty.
		if(uvid==null || "".equals(uvid)){
			// user_inputInfoMerchant is concatenated as raw XML without escaping, so it must be a
			// well-formed fragment or an empty string.
			xml = "<query xmlns=\"dw:user:ask:vip\"><vid>" +vid +"</vid><uid>"+uid+"</uid>"+"<aid>"+aid+"</aid>"+"<mcid>"+mcid+"</mcid>"+user_inputInfoMerchant+"</query>";
		}
		else{
			String uvidStr = "<uvid>"+StringUtils.escapeForXML(uvid)+"</uvid>";
			xml = "<query xmlns=\"dw:user:ask:vip\">" +uvidStr+ "<vid>" +vid +"</vid><uid>"+uid+"</uid>"+"<aid>"+aid+"</aid>"+"<mcid>"+mcid+"</mcid>"+user_inputInfoMerchant+"</query>";
		}
		qq.setChildElementXML(xml);
		
		// The complete query XML is written to the verbose log.
		SystemUtil.Log("SetPack_VipApply", xml, "v");
		return qq;
	}
}
