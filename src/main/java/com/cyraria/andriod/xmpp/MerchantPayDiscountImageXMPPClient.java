/*
 * Sends one SET request under dw:user:pay:discount carrying a user id, pid and trade number. The
 * constructor stores the three values in fields first, builds the IQ from them, tags it with a new
 * packet id, registers the callback under that id and hands the packet to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

/**
 * 提交支付优惠信息（uid、pid、trade_no）
 */
public class MerchantPayDiscountImageXMPPClient extends XMPPClient{
	private int uid;
	private String trade_no;
	private String pid;
	public  MerchantPayDiscountImageXMPPClient(int uid, String pid , String trade_no , XMPPCallbackInterface inCallBackHandler){
		// These fields must be set before getIQPacket, which reads them instead of taking
		// parameters.
		this.uid = uid;
		this.trade_no = trade_no;
		this.pid = pid;
		IQ iq = getIQPacket();
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}

	public IQPacket getIQPacket(){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		// Values are concatenated verbatim, so a null pid or trade_no appears as the text "null".
		String atta = "<query xmlns=\"dw:user:pay:discount\"><uid>"+uid+"</uid>"+
		"<pid>"+pid+"</pid>"+
		"<trade_no>"+trade_no+"</trade_no></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
