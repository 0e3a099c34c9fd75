/*
 * Builds a UserBindingPacket from a binding reply. The text of a message element is set as the
 * packet's message. A userBinding start tag creates a UserBinding and attaches it to the packet at
 * once, and later child texts are applied to that same object through XMLBeanUtil setters. The
 * query end tag is the only tag that stops the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserBindingPacket;
import com.cyraria.openfire.model.UserBinding;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserBindingIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		UserBindingPacket ubp = new UserBindingPacket();
		UserBinding binding = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					eventType = parser.next();
					if (eventType == XmlPullParser.TEXT) {
						String message = parser.getText();
						ubp.setMessage(message);
					}
				} else {
					if (parser.getName().equals("userBinding")) {
						binding = new UserBinding();
						// The bean is attached before its fields are read, so the packet holds it
						// even if no children follow; a second userBinding tag calls setBinding
						// again with a new object.
						ubp.setBinding(binding);
					} else {

						String name = parser.getName();
						// Only a TEXT event right after the child start tag is applied; an empty
						// child element sets nothing.
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(binding,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				} 			
			}

		}
		XMLBeanUtil.clearBeanMap();
		return ubp;
	}
}
