/*
 * Builds GET requests under the dw:merchant namespaces. One form is a paged merchant search that
 * adds the caller's coordinates when it can. Another fetches a single merchant by an Integer mcid
 * with version fixed at 1.5. A third fetches merchant details by a String mcid under
 * dw:merchant:details. Every constructor assigns a packet id, registers the callback under it and
 * passes the IQ to the base class.
 */
package com.cyraria.andriod.xmpp;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class MerchantXMPPClient extends XMPPClient {
	public MerchantXMPPClient(int uid, String key , BDLocation myLocation, int cid ,int citycode, Boolean isConCity,
			int startRow, int maxRow,String version, XMPPCallbackInterface inCallBackHandler){
		// Paging must be in place before the search query is built, since both of its branches
		// read it.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		IQ iq = getIQPacket(uid,key,myLocation,cid,citycode,isConCity,version);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	/**
	 * An int argument binds here through boxing, while a String argument selects the details
	 * constructor.
	 */
	public MerchantXMPPClient(Integer mcid , XMPPCallbackInterface inCallBackHandler){
		// The version is fixed at "1.5" for this lookup.
		IQ iq = getIQPacket(mcid,"1.5");
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	public IQPacket getIQPacket(Integer mcid,String version){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta = "<query xmlns=\"dw:merchant\"><mcid>"+mcid+"</mcid>"
				+ "<version>" + version +"</version>"
				+ "</query>";
		qq.setChildElementXML(atta);
		return qq;
	}
	public IQPacket getIQPacket(int uid, String key , BDLocation myLocation,
			int cid ,int citycode,Boolean isConCity,String version){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String atta ;
		// Coordinates are included only when isConCity is false, a location exists, and both
		// latitude and longitude are above zero. A location at latitude 39.9 and longitude -74.0
		// falls to the else branch. A null isConCity throws NullPointerException when it is
		// unboxed.
		if(!isConCity&&myLocation!=null&&myLocation.getLatitude()>0&&myLocation.getLongitude()>0){
			atta = new StringBuilder()
					.append("<query xmlns=\"dw:merchant\"><uid>").append(uid).append("</uid>")
					.append("<searchkey>").append(StringUtils.escapeForXML(key)).append("</searchkey>")
					.append("<cid>").append(cid).append("</cid>")
					.append("<citycode>").append(citycode==0?"":citycode).append("</citycode>")
					.append("<longitude>").append(myLocation.getLongitude()).append("</longitude>")
					.append("<latitude>").append(myLocation.getLatitude()).append("</latitude>")
					.append("<version>").append(version).append("</version>")
				    .append("<startRow>").append(super.getStartRow()).append("</startRow>")
				    .append("<endRow>").append(super.getMaxRow()).append("</endRow></query>")
				    .toString();
		}else{
			// Apart from the coordinates, this branch builds the same elements in the same order
			// as the branch above.
			atta = new StringBuilder()
					.append("<query xmlns=\"dw:merchant\"><uid>").append(uid).append("</uid>")
					.append("<searchkey>").append(StringUtils.escapeForXML(key)).append("</searchkey>")
					.append("<cid>").append(cid).append("</cid>")
					.append("<citycode>").append(citycode==0?"":citycode).append("</citycode>")
					.append("<version>").append(version).append("</version>")
				    .append("<startRow>").append(super.getStartRow()).append("</startRow>")
				    .append("<endRow>").append(super.getMaxRow()).append("</endRow></query>")
				    .toString();
		}
		qq.setChildElementXML(atta);
		return qq;
	}
	
	/**
	 * 根据商户id获取商户详细信息
	 * @param mcid
	 * @param inCallBackHandler
	 */
	public MerchantXMPPClient(String mcid , XMPPCallbackInterface inCallBackHandler){
		IQ iq = getIQPacket(mcid);
		String packetID = this.getpacketID();
		iq.setPacketID(packetID);
		this.addCallbackHandler(packetID, inCallBackHandler);
		super.addPacket(iq);
	}
	/**
	 * 查询商户详细信息
	 * @param mcid
	 * @return
	 */
	public IQPacket getIQPacket(String mcid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		// Unlike the Integer lookup, this query carries no version element.
		String atta = "<query xmlns=\"dw:merchant:details\"><mcid>"+mcid+"</mcid></query>";
		qq.setChildElementXML(atta);
		return qq;
	}
}
