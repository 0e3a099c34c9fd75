/*
 * Gathers SpecialDiscount records and renders them as a dw:special:discount query, with each
 * record's toString output placed in a specialDiscounts element in the order added. The list is
 * final and created in the constructor, the getter exposes it directly, and getChildElementXML
 * rebuilds the whole string on every call, so later additions appear in the next result.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.SpecialDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送特权折扣列表bean
 * 
 */
public class SpecialDiscountListPacket extends AndroidIQPacket implements
		Serializable {

	private final static long serialVersionUID = 3204628898052946747L;

	private final List<SpecialDiscount> specialDiscountList;

	public SpecialDiscountListPacket() {
		specialDiscountList = new ArrayList<SpecialDiscount>();
	}

	public void addSpecialDiscount(SpecialDiscount specialDiscount) {
		specialDiscountList.add(specialDiscount);
	}

	public List<SpecialDiscount> getSpecialDiscountList() {

		return specialDiscountList;
	}

	/*
	 * 
	 * <query xmlns="dw:special:discount">
	 * <specialDiscounts>
	 * <specialDiscount> <id>uuid</id> <mid></mid> <type></type>
	 * <startdate></startdate> <enddate></enddate>
	 * <frequency></frequency> <remark></remark>
	 * <discountVip><name></name></discountVip>
	 * <discountDirect></discountDirect> <discountTotal></discountTotal>
	 * <createTime></createTime> <status></status> </specialDiscount>
	 * <specialDiscount> .... </specialDiscount>
	 * </specialDiscounts>
	 * </query>
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// For two entries A and B the output is <query xmlns="dw:special:discount"
		// ><specialDiscounts>AB</specialDiscounts></query>, where A and B are their toString
		// strings.
		buf.append("<query xmlns=\"").append("dw:special:discount")
				.append("\" ").append(">");

		synchronized (specialDiscountList) {
			buf.append("<specialDiscounts>");
			for (SpecialDiscount entry : specialDiscountList) {
				buf.append(entry.toString());
			}
			buf.append("</specialDiscounts>");
		}

		buf.append("</query>");

		return buf.toString();
	}

}
