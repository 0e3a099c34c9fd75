/*
 * Wraps one Vip in a dw:vip:info query by embedding vip.toXML(); the Vip starts as a new instance,
 * and calling setVip with null makes getChildElementXML throw NullPointerException.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Vip;

import java.io.Serializable;

/** VIP信息的封包
 *
 * 
 */
public class VipInfoPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 401323810019428498L;
	
	private Vip vip = new Vip();
	
	public Vip getVip() {
		return vip;
	}

	public void setVip(Vip vip) {
		this.vip = vip;
	}

	@Override
	public String getChildElementXML() {
		
		return "<query xmlns=\"dw:vip:info\" >" + vip.toXML() + "</query>";
	}

}
