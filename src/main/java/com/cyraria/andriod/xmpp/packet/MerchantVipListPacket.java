package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries VIPs in a "dw:merchant:vip" query; each Vip's toString must yield one complete vip
 * element, since nothing here escapes or wraps it.
 */
public class MerchantVipListPacket extends AndroidIQPacket implements Serializable{

	private final static long serialVersionUID = 8249036099865330631L;

	private final List<Vip> vipList;
	
	public MerchantVipListPacket() {
		// Final and set once, so the monitor used below stays the same for the packet's life.
		vipList = new ArrayList<Vip>();
	}
	
	public void addVip(Vip vip) {
		vipList.add(vip);
	}
	
	/**
	 * Returns the live list, so callers' changes show up in the next serialisation.
	 */
	public List<Vip> getVipList() {
		
		return vipList;
	}
	
	/*
	 * 
	 *<query xmlns="dw:merchant:vip">
	    <vips>
		    <vip>
		        <vid>uuid</vid>
		        <name></name>
		        <img></img>
		        <invalid_date></invalid_date>
		        <discounts>
				  <discount>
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
				  </discount>
				   <discount>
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
				  </discount>
				</discounts>       
			 </vip>
			<vip>
			    <vid>uuid</vid>
		        <name></name>
		        <img></img>
		        <invalid_date></invalid_date>   
			 </vip>	    
		</vips>  
	</query> 
	 	 
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"").append("dw:merchant:vip").append("\" ").append(">");
       
        // Only code that also locks on vipList is kept out while the loop runs; addVip does not
        // lock.
        synchronized (vipList) {
        	buf.append("<vips>");
            // Order of the XML follows insertion order; with no VIPs the result is an empty vips
            // element.
            for (Vip entry : vipList) {
            	buf.append(entry.toString());
            }
            buf.append("</vips>");
        }
        
        buf.append("</query>");
        
		return buf.toString();
		
	}
	
	
}
