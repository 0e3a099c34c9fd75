/*
 * Stores MerchantDiscount entries and serializes them as a dw:merchant:discount:details query
 * whose merchantDiscounts element holds each entry's toString output, in the order they were
 * added. addUserDiscount and the live list from getUserDiscountList both fill it, and the XML is
 * recomputed on each getChildElementXML call.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.MerchantDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送折扣列表bean
 * 
 *
 */
public class UserDiscountListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = -3531016969983804776L;

	private final List<MerchantDiscount> userDiscountList;
	
	public UserDiscountListPacket() {
		userDiscountList = new ArrayList<MerchantDiscount>();
	}
	
	/**
	 * Appends without any check, so each duplicate is serialized once per addition, and a null
	 * entry later causes a NullPointerException during serialization.
	 */
	public void addUserDiscount(MerchantDiscount UserDiscount) {
		userDiscountList.add(UserDiscount);
	}
	
	public List<MerchantDiscount> getUserDiscountList() {
		
		return userDiscountList;
	}
	
	/*
	 * 
	 *<query xmlns="dw:merchant:discount:details">
	    <merchantDiscounts>
		    <merchantDiscounts>
		        <id></id>
		        <vid></id>
		        <info></info>
				<tag></tag>
				<discount></discount>
				<immediate> </immediate>
				<overlay></overlay>
				<discount_base></discount_base>
				<discount_type></discount_type>
				<discount_value></discount_value>
		    </userVip>
			<merchantDiscounts>
		        <id></id>
		        <vid></id>
		        <info></info>
				<tag></tag>
				<discount></discount>
				<immediate> </immediate>
				<overlay></overlay>
				<discount_base></discount_base>
				<discount_type></discount_type>
				<discount_value></discount_value>
		    </userVip>	    
		</merchantDiscounts>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        // With no discounts the result is <query xmlns="dw:merchant:discount:details"
        // ><merchantDiscounts></merchantDiscounts></query>.
        buf.append("<query xmlns=\"").append("dw:merchant:discount:details").append("\" ").append(">");
       
        synchronized (userDiscountList) {
        	buf.append("<merchantDiscounts>");
            for (MerchantDiscount entry : userDiscountList) {
            	// Each MerchantDiscount's toString must already be a complete element, since it is
            	// inserted verbatim.
            	buf.append(entry.toString());
            }
            buf.append("</merchantDiscounts>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
	
	
}
