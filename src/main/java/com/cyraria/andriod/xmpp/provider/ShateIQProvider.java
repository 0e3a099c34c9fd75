/*
 * Parses a share-set reply into a ShateListPacket that carries a score and at most one Shareset.
 * If the first child tag of an award element is integral, its text is converted with
 * SystemUtil.isDouble and stored through setSorce. Other elements fill a Shareset bean through
 * XMLBeanUtil setters. The shareset end tag adds the bean and ends the loop, and a query end tag
 * also ends it.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.ShateListPacket;
import com.cyraria.openfire.model.Shareset;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class ShateIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		ShateListPacket mp = new ShateListPacket();
		Shareset shareset = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("award")) {
					// Steps to the next tag inside award, skipping whitespace text.
					parser.nextTag();
					// If award's first child is some other tag, that tag is passed over and the
					// loop carries on with the next event.
					if (parser.getName().equals("integral")) {
						eventType = parser.next();
						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								mp.setSorce(SystemUtil.isDouble(value));
							}
						}
					}
				} else {
					if (parser.getName().equals("shareset")) {
						shareset = new Shareset();
					} else {
						String name = parser.getName();
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(shareset,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				} else if (parser.getName().equals("shareset")) {
					mp.addShareset(shareset);
					// Ending at the first shareset end tag means any later shareset in the same
					// reply is not read.
					done = true;
				}
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
