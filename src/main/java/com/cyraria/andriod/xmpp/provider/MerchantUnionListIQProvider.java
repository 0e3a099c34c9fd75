/*
 * Reads a merchants reply into a MerchantUnionsListPacket. A merchant start tag creates a new
 * Merchant, and each other element's text is set on it with XMLBeanUtil.setProperty, using a
 * setter name from "set" and the tag name. The merchant end tag adds the record to the packet, and
 * parsing ends at the merchants or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantUnionsListPacket;
import com.cyraria.openfire.model.Merchant;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantUnionListIQProvider extends AndroidIQProvider{

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantUnionsListPacket mp = new MerchantUnionsListPacket();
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
		// Runs only after the loop, once every field of every merchant has been passed to
		// setProperty.
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
