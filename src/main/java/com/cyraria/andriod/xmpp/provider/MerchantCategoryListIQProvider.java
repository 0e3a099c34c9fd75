/*
 * Collects MerchantCategory beans into a MerchantCategoryListPacket. A merchantCategory start tag
 * begins a bean, each other child element's text is set on it through XMLBeanUtil.setProperty with
 * a name from SystemUtil.getMethodName, and its end tag adds it with addMerchantCategory. A
 * merchantCategorys or query end tag stops the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantCategoryListPacket;
import com.cyraria.openfire.model.MerchantCategory;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantCategoryListIQProvider extends AndroidIQProvider {
	
	public IQ process(XmlPullParser parser) throws Exception {
		
		boolean done = false;
		MerchantCategoryListPacket mp=new MerchantCategoryListPacket();
		String elementName;
		MerchantCategory merchantCategory=null;
	
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				
				// The wrapper is skipped so its start tag is not treated as a field, which would
				// advance the parser past its next event.
				if(!parser.getName().equals("merchantCategorys")){
					if (parser.getName().equals("merchantCategory")) {
						merchantCategory=new MerchantCategory();
				    }
					else{
						elementName = parser.getName();
						// Only direct text is used. An empty element's end tag or a nested child's
						// start tag is consumed here without being handled.
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(
										merchantCategory,
										SystemUtil.getMethodName("set",
												elementName), value);
							}

						}
					}
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("merchantCategory")) {
					mp.addMerchantCategory(merchantCategory);

				}else if (parser.getName().equals("merchantCategorys")){
					done = true;
				}
				else if(parser.getName().equals("query")){
					done = true;
				}
				
			}

		}
		// Runs only when parsing completes. If process throws, AndroidIQProvider returns its error
		// packet and this call is skipped.
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
