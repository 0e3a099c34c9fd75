/*
 * Reads one UserCache from an IQ payload into a CacheListPacket. The userCache start tag creates
 * the bean, and every other element's text goes to XMLBeanUtil.setProperty with a setter name
 * built from "set" and the element name. The first userCache end tag hands the bean to
 * setUserCache and stops parsing. A query end tag also stops it, and then setUserCache is never
 * called.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.CacheListPacket;
import com.cyraria.openfire.model.UserCache;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class CacheIQProvider extends AndroidIQProvider {
	
	IQ process(XmlPullParser parser) throws Exception {
		
		boolean done = false;
		CacheListPacket mp=new CacheListPacket();
		String elementName;
		UserCache userCache=null;
	
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				
				if (parser.getName().equals("userCache")) {
					userCache=new UserCache();
			    }
				else{
					elementName = parser.getName();
					// Only a text event is used. For an empty element, its end tag is consumed
					// here; for a nested child, that child's start tag is consumed here unhandled.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null) {
							XMLBeanUtil.setProperty(
									userCache,
									SystemUtil.getMethodName("set",
											elementName), value);
						}

					}
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("userCache")) {
					mp.setUserCache(userCache);
					done = true;

				}else if(parser.getName().equals("query")){
					done = true;
				}
				
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
