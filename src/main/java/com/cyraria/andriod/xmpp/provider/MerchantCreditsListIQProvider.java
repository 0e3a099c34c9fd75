/*
 * Builds a MerchantCreditsListPacket of Merchant beans. A merchant start tag creates a bean, the
 * text of each other child element is applied through XMLBeanUtil.setProperty with a setter name
 * built from "set" and the element name, and each merchant end tag adds the bean with addMerchant.
 * Parsing ends at the merchants or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantCreditsListPacket;
import com.cyraria.openfire.model.Merchant;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantCreditsListIQProvider extends AndroidIQProvider {
	
	IQ process(XmlPullParser parser) throws Exception {
		
		boolean done = false;
		MerchantCreditsListPacket mp=new MerchantCreditsListPacket();
		String elementName;
		// Null until the first merchant start tag, so a field element before it is set on a null
		// bean.
		Merchant merchant=null;
	
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				
				if(!parser.getName().equals("merchants")){
					if (parser.getName().equals("merchant")) {
						merchant=new Merchant();
				    }
					else{
						elementName = parser.getName();
						// The field's end tag comes on the next pass and matches no handled name,
						// so it is ignored.
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(
										merchant,
										SystemUtil.getMethodName("set",
												elementName), value);
							}

						}
					}
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("merchant")) {
					// Adds the bean created at the latest merchant start tag, even if none of its
					// fields were set.
					mp.addMerchant(merchant);
				}
				else if (parser.getName().equals("merchants")){
					done = true;
				}
				else if(parser.getName().equals("query")){
					done = true;
				}
				
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
