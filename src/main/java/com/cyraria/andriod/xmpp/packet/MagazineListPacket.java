/*
 * Collects MerchantMagazine entries and renders them as a MerchantMagazines element inside a query
 * in the dw:merchant:magazine namespace, passing each entry through SystemUtil.isStrNull in the
 * order added.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantMagazine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子杂志列表
 */
public class MagazineListPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 6718951092410374689L;

	/**
	 * The field has the same name as its element type; where a bare MerchantMagazine could mean
	 * either, Java reads it as this list, while declarations such as the loop variable still
	 * resolve it as the type.
	 */
	private final List<MerchantMagazine> MerchantMagazine = new ArrayList<MerchantMagazine>();
	
	
	public void addMerchantMagazine(MerchantMagazine merchantagezine){
		MerchantMagazine.add(merchantagezine);
	}
	
	public List<MerchantMagazine> getmerchantMafazine(){
		return MerchantMagazine;
	}
	
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:magazine\" ");
		buf.append(">");
		synchronized (MerchantMagazine) {
			buf.append("<MerchantMagazines>");
			for (MerchantMagazine entry : MerchantMagazine) {
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</MerchantMagazines>");
		}
		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}

}
