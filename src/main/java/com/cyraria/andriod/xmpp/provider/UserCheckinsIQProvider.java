/*
 * Parses notice elements into a UserCheckinsListPacket, using Notice beans as the records. Each
 * notice start tag creates a Notice, and each child's text is applied through an XMLBeanUtil
 * setter named from "set" and the tag. The notice end tag adds the bean with addCheckins. Parsing
 * stops at the notices or query end tag, and then the bean map is cleared.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserCheckinsListPacket;
import com.cyraria.openfire.model.Notice;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserCheckinsIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		UserCheckinsListPacket up = new UserCheckinsListPacket();
		Notice notice = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("notices")) {
				} else {
					if (parser.getName().equals("notice")) {
						notice = new Notice();
					} else {
						String name = parser.getName();
						// The value is used only when the next event is TEXT; an empty child
						// element yields END_TAG and is skipped.
						eventType = parser.next();
						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(notice,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("notice")) {
					up.addCheckins(notice);
				} else if (parser.getName().equals("notices")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}

		}
		XMLBeanUtil.clearBeanMap();
		return up;
	}
}
