/*
 * Implements Smack's IQProvider directly and parses a user list reply into a
 * UserExtFriendsListPacket. The text of a message element becomes the packet's message, and its
 * end tag stops parsing. Each user element opens a new User, which is filled from child texts
 * through XMLBeanUtil setters named from "set" and the tag, and is added with addUserExtList on
 * its end tag. The users and query end tags also end the loop, and the bean map is cleared before
 * returning.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserExtFriendsListPacket;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserExtFriendsListIQProvider  implements IQProvider {

	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		boolean done = false;
		UserExtFriendsListPacket userExtPacket = new UserExtFriendsListPacket();
		User user = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					eventType = parser.next();
					if (eventType == XmlPullParser.TEXT) {
						String message = parser.getText();
						userExtPacket.setMessage(message);
					}
				} else {
					if (parser.getName().equals("users")) {
					} else {
						if (parser.getName().equals("user")) {
							user = new User();
						} else {
							String name = parser.getName();
							// Only a TEXT event right after the child start tag is applied; for an
							// empty element the next event is its END_TAG, which is consumed here.
							eventType = parser.next();

							if (eventType == XmlPullParser.TEXT) {
								String value = parser.getText();
								if (value != null) {
									XMLBeanUtil.setProperty(user,
											SystemUtil.getMethodName("set",
													name), value);
								}
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("user")) {
					userExtPacket.addUserExtList(user);
				} else if (parser.getName().equals("users")) {
					done = true;
				} else if (parser.getName().equals("message")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return userExtPacket;
	}
}
