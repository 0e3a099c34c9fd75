/*
 * Builds a dw:user:pay:discount query from UserPayDiscount records, placing each record's toString
 * output inside a userdiscounts element in insertion order. Records are added one at a time or
 * through the live list from getUserPayDiscountList, and the string is rebuilt on every
 * getChildElementXML call, so it reflects the list's current contents.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserPayDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送折扣列表bean
 * 
 * 
 */
public class UserPayDiscountPacket extends AndroidIQPacket implements
		Serializable {

	private final static long serialVersionUID = 3204628898052946747L;

	private final List<UserPayDiscount> userPayDiscountList;

	public UserPayDiscountPacket() {
		userPayDiscountList = new ArrayList<UserPayDiscount>();
	}

	public void addUserPayDiscount(UserPayDiscount userPayDiscount) {
		userPayDiscountList.add(userPayDiscount);
	}

	public List<UserPayDiscount> getUserPayDiscountList() {

		return userPayDiscountList;
	}

	/*
	 * 
	 * <query xmlns="dw:user:pay:discount">
	 * 
	 * <userdiscounts> <userdiscount> <id>uuid</id> <ucode>ab23</ucode>
	 * <cardnum>19238</cardnum> <username></username>
	 * <mstat>1:userstat</mstat> <mrate>80:userrate</mrate>
	 * <mcredit>1500:credit</mcredit> <utstamp>1371483572465</utstamp>
	 * <amount>2000:charge</amount>
	 * <discount>0.7:pcredit,1.0:dcredit,0.8:hcredit,0.9:vcredit</discount>
	 * <minfo>:mname</minfo> <mphoto>files/image/2013/6/16:mphoto</mphoto>
	 * </userdiscount>
	 * 
	 * <userdiscount> .... </userdiscount> </userdiscounts> </query>
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<query xmlns=\"").append("dw:user:pay:discount")
				.append("\" ").append(">");

		// The lock is held only while the wrapper and entries are appended, and it excludes other
		// code only if that code synchronizes on the same list object.
		synchronized (userPayDiscountList) {
			buf.append("<userdiscounts>");
			for (UserPayDiscount entry : userPayDiscountList) {
				buf.append(entry.toString());
			}
			buf.append("</userdiscounts>");
		}

		buf.append("</query>");

		return buf.toString();
	}

}
