/*
 * Builds a MerchantPayDiscountPacket from a merchantPayDiscounts reply. Each merchantPayDiscount
 * start tag begins a new MerchantPayDiscount, and every other element's text is passed to
 * XMLBeanUtil.setProperty with a setter name made from "set" and the tag name. The record's end
 * tag adds it to the packet. The loop stops at the closing merchantPayDiscounts or query tag, and
 * the bean map is cleared before the packet is returned.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantPayDiscountPacket;
import com.cyraria.openfire.model.MerchantPayDiscount;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantPayDiscountIQProvider extends AndroidIQProvider{

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		MerchantPayDiscountPacket mp = new MerchantPayDiscountPacket();
		MerchantPayDiscount merchantPayDiscount = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("merchantPayDiscounts")){

				}else if(parser.getName().equals("merchantPayDiscount")){
					merchantPayDiscount = new MerchantPayDiscount();
				}else{
					String methname = parser.getName();
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(merchantPayDiscount, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("merchantPayDiscount")){
					// A record is added on its end tag, so one still open when the list closes is
					// never added.
					mp.addMerchantPayDiscount(merchantPayDiscount);					
				}
				else if (parser.getName().equals("merchantPayDiscounts")){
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
