/*
 * Sends a parameterless GET whose only payload is an empty query in the dw:system:ext:provider
 * namespace, with the callback registered under the packet's fresh ID.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 请求Openfire所有支持扩展列表客户端
 *          系统参数品牌等扩展
 *
 */
public class ProviderXMPPClient extends XMPPClient {
	
	/**
	 * 请求Openfire所有支持扩展列表
	 * @param callback
	 */	
	public ProviderXMPPClient(XMPPCallbackInterface callback){
		Packet xmppPacket = getIQPacket();
		String packetID = getpacketID();
		// Setting the ID before addCallbackHandler makes the packet and the handler share one key,
		// and queuing comes last so the handler is registered before the packet is handed over.
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callback);	
		addPacket(xmppPacket);
	}

  	/**
  	 * 请求Openfire所有支持扩展列表
  	 * @return 请求扩展列表的数据包
  	 */
  	public Packet getIQPacket() {
  		IQPacket qq=new IQPacket();
  		    qq.setType(IQ.Type.GET);
  		    String str="<query xmlns=\"dw:system:ext:provider\"></query>";
			qq.setChildElementXML(str);
		return qq;
	}
  	
}
