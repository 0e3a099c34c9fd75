/*
 * Parses a merchants reply into a MerchantListPacket, the same packet type the plain merchant list
 * parser returns. A merchant start tag starts a new Merchant, and other elements' text is applied
 * with XMLBeanUtil.setProperty under a setter name built from "set" and the tag name. The merchant
 * end tag adds the record, and merchants or query end tags stop the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantListPacket;
import com.cyraria.openfire.model.Merchant;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantOutletIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantListPacket mp = new MerchantListPacket();
		Merchant merchant = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("merchants")){

				}else if(parser.getName().equals("merchant")){
					merchant = new Merchant();
				}else{
					String methname = parser.getName();
					int tagNameType = parser.next();
					// Only a TEXT event right after the start tag is used, so an element whose
					// first child is another element, not text, sets nothing.
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(merchant, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("merchant")){
					mp.addMerchant(merchant);					
				}
				else if (parser.getName().equals("merchants")){
					done = true;	
				}else if (parser.getName().equals("query")){
					done = true;	
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
