/*
 * Parses recommend entries into a FriendRecommendPacket. Each recommend start tag creates a
 * Recommend, other child elements set its properties through XMLBeanUtil.setProperty, and each
 * recommend end tag adds it with addRecommendVip. An award element is handled on its own: its
 * integral text goes to the packet itself via setSorce, not to the current Recommend. The
 * recommends or query end tag ends parsing.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.FriendRecommendPacket;
import com.cyraria.openfire.model.Recommend;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class FriendRecommendIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {

		boolean done = false;
		FriendRecommendPacket mp = new FriendRecommendPacket();
		String elementName;
		Recommend recommend = null;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if (!parser.getName().equals("recommends")) {
					if (parser.getName().equals("recommend")) {
						recommend = new Recommend();
					} else if (parser.getName().equals("award")) {

						// Steps to the next tag past award, skipping whitespace text, and
						// expects integral there.
						parser.nextTag();
						// If the tag reached is not integral, its start tag has already been
						// consumed and is skipped. nextTag throws on non-whitespace text, and
						// AndroidIQProvider then returns an error packet.
						if (parser.getName().equals("integral")) {
							if (parser.next() == XmlPullParser.TEXT) {
								String value = parser.getText();
								if (value != null) {
									// The raw text passes through SystemUtil.isDouble before it
									// reaches setSorce.
									mp.setSorce(SystemUtil.isDouble(value));
								}
							}
						}

					} else {
						elementName = parser.getName();
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(
										recommend,
										SystemUtil.getMethodName("set",
												elementName), value);
							}

						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("recommend")) {
					// Adds whatever bean the last recommend start tag created. A recommend with no
					// fields is still added.
					mp.addRecommendVip(recommend);

				} else if (parser.getName().equals("recommends")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}

			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
