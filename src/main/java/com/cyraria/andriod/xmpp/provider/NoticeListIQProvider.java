/*
 * Parses an IQ query into a NoticeListPacket that holds one Notice per notice element. Each notice
 * start tag creates a new Notice. The text of every other child element is applied to that bean
 * through an XMLBeanUtil setter, whose name SystemUtil builds from "set" and the tag name. The
 * notice end tag adds the bean to the packet. Parsing stops at the notices or query end tag, and
 * then XMLBeanUtil's bean map is cleared.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.NoticeListPacket;
import com.cyraria.openfire.model.Notice;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class NoticeListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		NoticeListPacket np = new NoticeListPacket();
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
						// A value is applied only when TEXT comes right after the start tag; an
						// empty element such as <title/> gives its END_TAG here, so nothing is
						// set.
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
					np.addNotice(notice);
				} else if (parser.getName().equals("notices")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return np;
	}
}
