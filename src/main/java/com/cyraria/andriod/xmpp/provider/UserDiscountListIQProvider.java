/*
 * Builds a UserDiscountListPacket from a merchantDiscounts list. Each merchantDiscount start tag
 * creates a MerchantDiscount, and child texts are set on it through XMLBeanUtil setters whose
 * names come from "set" and the tag. The bean is added with addUserDiscount on its end tag.
 * Parsing ends at the merchantDiscounts or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserDiscountListPacket;
import com.cyraria.openfire.model.MerchantDiscount;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserDiscountListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		UserDiscountListPacket mp = new UserDiscountListPacket();
		MerchantDiscount userDiscount = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("merchantDiscounts")) {

				} else {
					if (parser.getName().equals("merchantDiscount")) {
						userDiscount = new MerchantDiscount();
					} else {
						String name = parser.getName();
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							// Child elements met before any merchantDiscount start tag are
							// skipped, because userDiscount is still null.
							if (userDiscount != null && value != null) {
								XMLBeanUtil.setProperty(userDiscount,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("merchantDiscount")) {
					mp.addUserDiscount(userDiscount);
				}
				if (parser.getName().equals("merchantDiscounts")) {
					done = true;
				}
				if (parser.getName().equals("query")) {
					done = true;
				}
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
