/*
 * Reads a userExtProviders reply into a UserExtProviderPacket. The text of a message element
 * becomes the packet's message, and the message end tag ends parsing, so entries after it are not
 * read. Each userExtProvider element opens a new UserExtProvider, filled from child text through
 * XMLBeanUtil setters, and is added with addProvider when it closes. The userExtProviders and
 * query end tags also stop the loop, and the bean map is cleared before returning.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserExtProviderPacket;
import com.cyraria.openfire.model.UserExtProvider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserExtProviderIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		UserExtProviderPacket providerPacket = new UserExtProviderPacket();
		UserExtProvider provider = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					eventType = parser.next();
					if (eventType == XmlPullParser.TEXT) {
						String message = parser.getText();
						providerPacket.setMessage(message);
					}
				} else {
					if (parser.getName().equals("userExtProviders")) {
					} else {
						if (parser.getName().equals("userExtProvider")) {
							provider = new UserExtProvider();
						} else {
							String name = parser.getName();
							// The value is applied only when TEXT follows the child start tag; an
							// empty element gives END_TAG here, which the end-tag branch never
							// sees.
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								String value = parser.getText();
								if (value != null) {
									XMLBeanUtil.setProperty(provider,
											SystemUtil.getMethodName("set",
													name), value);
								}
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userExtProvider")) {
					providerPacket.addProvider(provider);
				} else if (parser.getName().equals("userExtProviders")) {
					done = true;
				} else if (parser.getName().equals("message")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return providerPacket;
	}
}
