/*
 * Reads a merchantDiscounts reply from the pull parser into a MerchantDiscountListPacket. Each
 * merchantDiscount start tag creates a fresh MerchantDiscount. The text of any other element goes
 * to XMLBeanUtil.setProperty, under a setter name built from "set" and the tag name. The record's
 * end tag appends it to the packet, and the loop stops at the closing merchantDiscounts or query
 * tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantDiscountListPacket;
import com.cyraria.openfire.model.MerchantDiscount;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantDiscountListIQProvider extends AndroidIQProvider{

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		MerchantDiscountListPacket mp = new MerchantDiscountListPacket();
		MerchantDiscount merchantDiscount = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("merchantDiscounts")){

				}else if(parser.getName().equals("merchantDiscount")){
					merchantDiscount = new MerchantDiscount();
				}else{
					String methname = parser.getName();
					// Steps onto the element's content; an empty element such as <a/> gives
					// END_TAG here, so nothing is set for it.
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(merchantDiscount, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("merchantDiscount")){
					mp.addMerchantDiscount(merchantDiscount);					
				}
				else if (parser.getName().equals("merchantDiscounts")){
					done = true;	
				}else if (parser.getName().equals("query")){
					done = true;
					if(mp == null)
						setReturnPacket = new AndroidIQPacket();
				}
			}
		}
		if(setReturnPacket == null){
			XMLBeanUtil.clearBeanMap();
			setReturnPacket = mp;
		}
		return setReturnPacket;
	}

}
