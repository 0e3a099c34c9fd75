/*
 * Renders MerchantHotVip entries as a MerchantHotVips element inside a query in the
 * dw:vip:category namespace, with entries passed through SystemUtil.isStrNull and written in the
 * order they were added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantHotVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据VIP分类获取VIP
 */
public class HotMerchantVipColloctionListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 127688670484842367L;

	/**
	 * This final list is shared by the add method, the getter, which returns this same instance,
	 * and the XML builder.
	 */
	private final List<MerchantHotVip> HotMercahntConlloctionvipList = new ArrayList<MerchantHotVip>();
	
	public void addMerchantHotVip(MerchantHotVip merchantHotVip){
		HotMercahntConlloctionvipList.add(merchantHotVip);
	}
	
	public List<MerchantHotVip> getHotMerchantColloctionList(){
		return HotMercahntConlloctionvipList;
	}
	
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:vip:category\" ");
		buf.append(">");
		synchronized (HotMercahntConlloctionvipList) {
			// The MerchantHotVips wrapper is written even when no entry was added, which yields an
			// empty element inside the query.
			buf.append("<MerchantHotVips>");
			for (MerchantHotVip entry : HotMercahntConlloctionvipList) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</MerchantHotVips>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
