/*
 * Builds a PhoneBookListPacket from a userContacts list. Each userContact start tag begins a new
 * UserContact. The text of each child element is set on it through an XMLBeanUtil setter whose
 * name SystemUtil derives from "set" and the tag name. The userContact end tag passes the filled
 * bean to addconteactDiscount. Parsing ends at the userContacts or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.PhoneBookListPacket;
import com.cyraria.openfire.model.UserContact;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class PhoneBookListIQProvider extends AndroidIQProvider {
	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		PhoneBookListPacket pmp = new PhoneBookListPacket();
		UserContact userContact = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userContacts")) {

				} else {
					if (parser.getName().equals("userContact")) {
						userContact = new UserContact();
					} else {
						String name = parser.getName();
						// Only a TEXT event directly after the child start tag is applied; an
						// empty child element yields END_TAG and leaves the field unset.
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(userContact,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userContact")) {
					pmp.addconteactDiscount(userContact);
				}
				if (parser.getName().equals("userContacts")) {
					done = true;
				}
				if (parser.getName().equals("query")) {
					done = true;
					if (pmp == null){
						setReturnPacket = new AndroidIQPacket();
					}
				}
			}

		}
		// pmp is created before the loop and never reassigned, so setReturnPacket is still null
		// here; the bean map is cleared and the phone book packet is returned.
		if (setReturnPacket == null) {
			XMLBeanUtil.clearBeanMap();
			setReturnPacket = pmp;
		}

		return setReturnPacket;
	}
}
