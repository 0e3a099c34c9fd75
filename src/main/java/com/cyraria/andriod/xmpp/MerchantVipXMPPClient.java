/*
 * Builds one paged GET under dw:merchant:vip. The searchkey and citycode elements are each
 * optional, which gives four possible query shapes. The constructor sets paging in the base class,
 * builds the IQ, tags it with a packet id, registers the callback under that id and passes the
 * packet to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class MerchantVipXMPPClient extends XMPPClient {
	
	public MerchantVipXMPPClient(int uid, int startRow, int maxRow,String version,String cid,int citycode,
			String key,XMPPCallbackInterface inCallBackHandler){
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		// The argument order differs from the constructor's own parameters: version, citycode,
		// key, cid.
		IQ iq = getIQPacket(uid,version,citycode,key,cid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(int uid,String version,int citycode,String key,String cid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta ;
		// The search key is sent only when it is neither null nor empty. For example, key "" with
		// citycode 0 gives the shortest query, containing uid, cid, version and paging only.
		if(key!=null&&!"".equals(key)){
			
		    // A citycode of 0 means no city, so the citycode element is left out entirely.
		    if(citycode!=0){
				// Only the key goes through StringUtils.escapeForXML, which replaces XML special
				// characters such as & and <. The cid and version values are inserted as given.
				atta ="<query xmlns=\"dw:merchant:vip\"><uid>"+uid+"</uid><cid>"+cid+"</cid><searchkey>"+StringUtils.escapeForXML(key)+"</searchkey>"+"<version>"+version+"</version>"+"<citycode>"+citycode+"</citycode>"+
				"<startRow>"+super.getStartRow()+"</startRow>"+
				"<endRow>"+super.getMaxRow()+"</endRow></query>";
		    }else{
		    	atta ="<query xmlns=\"dw:merchant:vip\"><uid>"+uid+"</uid><cid>"+cid+"</cid><searchkey>"+StringUtils.escapeForXML(key)+"</searchkey>"+"<version>"+version+"</version>"+
				"<startRow>"+super.getStartRow()+"</startRow>"+
				"<endRow>"+super.getMaxRow()+"</endRow></query>";
		    	
		    }
		}else{
			
			if(citycode!=0){
				atta = "<query xmlns=\"dw:merchant:vip\"><uid>"+uid+"</uid><cid>"+cid+"</cid>"+"<version>"+version+"</version>"+"<citycode>"+citycode+"</citycode>"+
				"<startRow>"+super.getStartRow()+"</startRow>"+
				"<endRow>"+super.getMaxRow()+"</endRow></query>";	
			}else{
				atta = "<query xmlns=\"dw:merchant:vip\"><uid>"+uid+"</uid><cid>"+cid+"</cid>"+"<version>"+version+"</version>"+
				"<startRow>"+super.getStartRow()+"</startRow>"+
				"<endRow>"+super.getMaxRow()+"</endRow></query>";
			}
		}
		qq.setChildElementXML(atta);
		return qq;
	}
}
