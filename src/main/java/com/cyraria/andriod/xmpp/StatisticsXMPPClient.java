/*
 * Reports one usage statistic to the server as a SET IQ in the dw:user:stats namespace, built from
 * a UserStats object and a caller-formatted time string, and logs the generated XML.
 */
package com.cyraria.andriod.xmpp;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserStats;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class StatisticsXMPPClient extends XMPPClient {
	
	public StatisticsXMPPClient(UserStats userStats,String date, XMPPCallbackInterface callBackHandler) {
		Packet  xmppPacket = getIQPacket(userStats,date);
		String packetID = getpacketID();
		xmppPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);	
		addPacket(xmppPacket);
	}
	
	public IQPacket getIQPacket(UserStats userStats,String date) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		
		// A null oid becomes an empty oid element rather than the text null.
		String oid = "";
		if(userStats.getOid() != null){
			oid = userStats.getOid().toString();
		}
		
		// date is inserted unescaped, exactly as the caller formatted it.
		String str= "<query xmlns=\"dw:user:stats\">" +
				"<uid>"+ userStats.getUid() +"</uid>" +
				"<type>"+ userStats.getType() +"</type>" +
				"<oid>"+ oid +"</oid>" +
				"<count>" +userStats.getCount()+"</count>" +
				"<time>" + date + "</time>"+
				"</query>";
				
				qq.setChildElementXML(str);
				SystemUtil.Log("statsXML", "statsXML======"+ str, "v");
		return qq;
	}
	
}
