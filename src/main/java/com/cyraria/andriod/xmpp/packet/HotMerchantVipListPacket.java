/*
 * Renders MerchantHotVip entries as a MerchantHotVips element inside a query in the
 * dw:merchant:hot:vip namespace, each entry passed through SystemUtil.isStrNull in insertion
 * order.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantHotVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取热门VIP列表
 */
public class HotMerchantVipListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 3093927011009026642L;

	/**
	 * Final and returned by the getter as is, so the list the caller sees is the one that gets
	 * serialized.
	 */
	private final List<MerchantHotVip> HotMercahntVipList = new ArrayList<MerchantHotVip>();
	
	public void addMerchantHotVip(MerchantHotVip merchantHotVip){
		HotMercahntVipList.add(merchantHotVip);
	}
	
	public List<MerchantHotVip> getHotMerchantVipList(){
		return HotMercahntVipList;
	}
	
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:hot:vip\" ");
		buf.append(">");
		// The block locks on the list, so code that synchronizes on the same list cannot change it
		// while the entries are appended.
		synchronized (HotMercahntVipList) {
			buf.append("<MerchantHotVips>");
			for (MerchantHotVip entry : HotMercahntVipList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</MerchantHotVips>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
