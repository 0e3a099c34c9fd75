/*
 * Queues a GET IQ, storing the row range on the client and registering the callback under the
 * packet's fresh ID before queuing it.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class PointsInfoXMPPClient extends XMPPClient {
	
	public PointsInfoXMPPClient(int mcid, int startRow, int endRow, XMPPCallbackInterface callBackHandler) {
		this.setStartRow(startRow);
		this.setMaxRow(endRow);
		Packet  xmppPacket = getIQPacket(mcid);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
  	/**
  	 * Returns a bare GET IQ with no child element set.
  	 */
  	public IQPacket getIQPacket(int mcid) {
  		IQPacket qq=new IQPacket();
  		    qq.setType(IQ.Type.GET);
		return qq;
	}
}
