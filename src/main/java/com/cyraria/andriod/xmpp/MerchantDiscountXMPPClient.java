/*
 * Builds one of two discount queries, picked by the number of ints passed to the constructor. Two
 * ints (uid, mcdid) ask for a single discount; three ints (mcid, startRow, maxRow) ask for a paged
 * list. Both send version 1.5 and queue the packet with its handler under a fresh packet ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantDiscountXMPPClient extends XMPPClient{
	/**
	 * Set only by the two-int constructor; it stays 0 when the list constructor is used.
	 */
	public int uid;
	/**
	 * 商户优惠查询
	 * @param uid
	 * @param mcdid
	 * */
	public MerchantDiscountXMPPClient(int uid,int mcdid,XMPPCallbackInterface callBackHandler){
		this.uid = uid;
		Packet iqPacket = getIQPacket(uid,mcdid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	/**
	 * Requests a single discount for one mcdid on behalf of uid, with no paging.
	 */
	public IQPacket getIQPacket(int uid,int mcdid) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "<query xmlns=\"dw:merchant:discount\">" +
				"<uid>"+uid+"</uid><mcdid>"+mcdid+"</mcdid><version>1.5</version></query>";
		qq.setChildElementXML(xml);
		return qq;
	}
		/**
		 * 商户优惠列表查询
		 * @param mcid
		 * @param startRow
		 * @param maxRow
		 * */
		public MerchantDiscountXMPPClient(int mcid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
			super.setStartRow(startRow);
			super.setMaxRow(maxRow);
			Packet iqPacket = getIQPacket(mcid);
			String packetID = getpacketID();
			iqPacket.setPacketID(packetID);
			addCallbackHandler(packetID, callBackHandler);
			super.addPacket(iqPacket);
		}
		
		/**
		 * The paging values are read from the superclass, which is why the constructor stores them
		 * first. maxRow goes out as endRow.
		 */
		public IQPacket getIQPacket(int mcid) {
			IQPacket qq = new IQPacket();
			qq.setType(IQ.Type.GET);
			String xml = "<query xmlns=\"dw:merchant:discount\"><mcid>"+mcid+"</mcid>" +
					"<version>1.5</version>" +
					"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
			qq.setChildElementXML(xml);
			return qq;
		}
		
}
