/*
 * Reads a provider list reply into a ProviderPacket. The text of a message element becomes the
 * packet's message. That element's end tag also ends parsing, so providers after it are not read.
 * Otherwise each provider element opens a new Provider bean, which is filled from child text
 * through XMLBeanUtil setters and added to the packet on its end tag. The providers and query end
 * tags also end the loop, and the bean map is cleared before returning.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.ProviderPacket;
import com.cyraria.openfire.model.Provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class ProviderIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		ProviderPacket providerPacket = new ProviderPacket();
		Provider provider = null;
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
					if (parser.getName().equals("providers")) {
					} else {
						if (parser.getName().equals("provider")) {
							provider = new Provider();
						} else {
							String name = parser.getName();
							// The value is used only if the next event is TEXT; an empty child
							// element gives its own END_TAG here, which the end-tag branch below
							// never sees.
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
				if (parser.getName().equals("provider")) {
					providerPacket.addProvider(provider);
				} else if (parser.getName().equals("providers")) {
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
