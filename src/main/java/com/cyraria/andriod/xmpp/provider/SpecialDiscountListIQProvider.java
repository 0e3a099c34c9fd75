/*
 * Builds a SpecialDiscountListPacket from a specialDiscounts list. A specialDiscount start tag
 * creates a new SpecialDiscount. Each child element's text is applied to it through an XMLBeanUtil
 * setter that SystemUtil names from "set" and the tag. The specialDiscount end tag adds the bean
 * with addSpecialDiscount. Parsing stops at the specialDiscounts or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.SpecialDiscountListPacket;
import com.cyraria.openfire.model.SpecialDiscount;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class SpecialDiscountListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		SpecialDiscountListPacket mp = new SpecialDiscountListPacket();
		SpecialDiscount specialDiscount = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("specialDiscounts")) {

				} else {
					if (parser.getName().equals("specialDiscount")) {
						specialDiscount = new SpecialDiscount();
					} else {
						String name = parser.getName();
						// Consumes the event after the child start tag; only TEXT is applied, so
						// an empty element such as <price/> sets nothing.
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(specialDiscount,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("specialDiscount")) {
					mp.addSpecialDiscount(specialDiscount);
				}
				if (parser.getName().equals("specialDiscounts")) {
					done = true;
				}
				if (parser.getName().equals("query")) {
					done = true;
					if (mp == null){
						setReturnPacket = new AndroidIQPacket();
					}
				}
			}

		}
		// mp is assigned before the loop and never reassigned, so setReturnPacket is still null;
		// the bean map is cleared and the discount list packet is returned.
		if (setReturnPacket == null) {
			XMLBeanUtil.clearBeanMap();
			setReturnPacket = mp;
		}

		return setReturnPacket;
	}
}
