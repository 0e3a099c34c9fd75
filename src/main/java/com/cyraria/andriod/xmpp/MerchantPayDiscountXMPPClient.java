/*
 * Builds GET requests for discounted pay items in one of two forms. The paged list form uses
 * dw:merchant:pay:discount with startRow and endRow. The detail form uses
 * dw:merchant:pay:discount:details for a single pid. Each constructor builds its IQ, assigns a
 * packet id, registers the callback under that id and passes the packet to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * 优惠商品列表
 *
 */
public class MerchantPayDiscountXMPPClient extends XMPPClient {
	//获取所有Pay商品
	public  MerchantPayDiscountXMPPClient(int startRow, int maxRow, XMPPCallbackInterface inCallBackHandler){
		// Paging is stored first because getIQPacket() reads it from the base class.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket();
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	//获取指定Pay商品的详细信息
	public  MerchantPayDiscountXMPPClient(String pid , XMPPCallbackInterface inCallBackHandler){
		// No paging is set here because the detail query does not use it.
		IQ iq = getIQPacket(pid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// The maxRow value is sent in the endRow element. For example, startRow 0 and maxRow 20
		// produce <startRow>0</startRow><endRow>20</endRow>.
		String atta = "<query xmlns=\"dw:merchant:pay:discount\">"+
		"<startRow>"+super.getStartRow()+"</startRow>"+
		"<endRow>"+super.getMaxRow()+"</endRow></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
	public IQPacket getIQPacket(String pid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta = "<query xmlns=\"dw:merchant:pay:discount:details\"><pid>"+pid+"</pid></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
