/*
 * Parses medal entries and an optional message into a MedalListPacket. Each medal start tag opens
 * a Medal, other child elements set its fields through XMLBeanUtil.setProperty, and each medal end
 * tag adds it with addMedalList. The loop ends at the medals, message or query end tag. The class
 * implements IQProvider directly, so a parse exception propagates to the caller.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MedalListPacket;
import com.cyraria.openfire.model.Medal;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MedalListIQProvider implements IQProvider {
	
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		boolean done = false;
		MedalListPacket medalPacket = new MedalListPacket();
		String elementName;
		Medal medal = null;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				// This is checked before the medals test so the message text goes to the packet,
				// not to a Medal. After its text is read, continue moves to message's end tag,
				// which ends parsing. For an empty message element, that end tag is consumed here
				// instead, so parsing goes on.
				if (parser.getName().equals("message")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String message = parser.getText();
						medalPacket.setMessage(message);
					}
					continue;
				}

				if (!parser.getName().equals("medals")) {
					if (parser.getName().equals("medal")) {
						medal = new Medal();
					} else {
						elementName = parser.getName();
						// An element with no direct text has its next event consumed here
						// unhandled.
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(medal, SystemUtil
										.getMethodName("set", elementName),
										value);
							}

						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("medal")) {
					medalPacket.addMedalList(medal);

				} else if (parser.getName().equals("medals")) {
					done = true;
				} else if (parser.getName().equals("message")) {
					done = true;
				}else if (parser.getName().equals("query")) {
					done = true;
				}

			}

		}
		XMLBeanUtil.clearBeanMap();
		return medalPacket;
	}
}
