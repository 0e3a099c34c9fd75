/*
 * Collects uvid and vnumber values into one message string and returns it on a plain
 * AndroidIQPacket. It stops at the userVips or query end tag, and all other elements are passed
 * over.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class CommonIQProvider extends AndroidIQProvider {
	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		StringBuffer message = new StringBuffer();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (!parser.getName().equals("userVips")) {
					String elementName = parser.getName();
					// The && short-circuits, so the parser only advances for uvid or vnumber. Text
					// of any other element reaches the outer loop as a TEXT event, which is
					// ignored.
					if (("uvid".equals(elementName) || "vnumber".equals(elementName))
							&& parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if ("uvid".equals(elementName)) {
							message.append(value);
						} else if ("vnumber".equals(elementName)) {
							// A comma goes before each vnumber and nothing goes between pairs. For
							// example, uvid 12, vnumber 34, uvid 56, vnumber 78 yields
							// "12,3456,78".
							message.append("," + value);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userVips")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		AndroidIQPacket iq = new AndroidIQPacket();
		iq.setMessage(message.toString());
		XMLBeanUtil.clearBeanMap();
		return iq;
	}

}
