/*
 * Collects Merchant objects and serializes them as a query element in the dw:vip:union:relation
 * namespace, putting each entry's toString output inside one merchants element in insertion order.
 * Entries come in through addMerchant or through the live list returned by getMerchantList, and
 * the XML is rebuilt on every call.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantUnionsListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = -581579016468402312L;

	private final List<Merchant> merchantUnionsList;
	
	public MerchantUnionsListPacket() {
		merchantUnionsList = new ArrayList<Merchant>();
	}
	
	public void addMerchant(Merchant merchant) {
		merchantUnionsList.add(merchant);
	}
	
	public List<Merchant> getMerchantList() {
		return merchantUnionsList;
	}
	
	/*
	 * 
	 *<query xmlns="dw:vip:union:relation">
	    <merchants>
		    <merchant>
		        <mid>uuid</mid>
		    </merchant>
			<merchant>
			    <mid>uuid</mid>
			 </merchant>	    
		</merchants>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        // With an empty list the result is <query xmlns="dw:vip:union:relation"
        // ><merchants></merchants></query>, with a space left before the bracket.
        buf.append("<query xmlns=\"").append("dw:vip:union:relation").append("\" ").append(">");
       
        synchronized (merchantUnionsList) {
        	buf.append("<merchants>");
            for (Merchant entry : merchantUnionsList) {
            	buf.append(entry.toString());
            }
            buf.append("</merchants>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
	}
}
