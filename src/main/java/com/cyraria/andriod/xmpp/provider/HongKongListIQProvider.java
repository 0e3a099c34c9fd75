/*
 * Gathers MerchantHKDiscount beans into a HongKongDiscountListPacket. A merchantHKDiscount start
 * tag opens a bean, and the text of each child element is applied through XMLBeanUtil.setProperty
 * with a setter name built from "set" and the element name. Its end tag adds the bean with
 * addHongKongDiscount. A merchantHKDiscounts or query end tag ends the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.HongKongDiscountListPacket;
import com.cyraria.openfire.model.MerchantHKDiscount;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class HongKongListIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {

		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		HongKongDiscountListPacket pmp = new HongKongDiscountListPacket();
		String elementName;
		// Null until the first merchantHKDiscount start tag, so a field element seen earlier is
		// set on a null bean.
		MerchantHKDiscount hongkongdicount = null;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				// The wrapper start tag is skipped so it is not treated as a field. The field
				// branch would otherwise advance the parser past its next event.
				if (!parser.getName().equals("merchantHKDiscounts")) {
					if (parser.getName().equals("merchantHKDiscount")) {
						hongkongdicount = new MerchantHKDiscount();
					} else {
						elementName = parser.getName();
						// Only the text is read here. The field's end tag arrives on the next pass
						// and matches none of the handled names.
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(
										hongkongdicount,
										SystemUtil.getMethodName("set",
												elementName), value);
							}

						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("merchantHKDiscount")) {
					pmp.addHongKongDiscount(hongkongdicount);

				} else if (parser.getName().equals("merchantHKDiscounts")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
					if (pmp == null) {
						setReturnPacket = new AndroidIQPacket();
					}
				}

			}

		}
		// When the loop set no replacement packet, the bean map is cleared and the discount list
		// packet is returned.
		if (setReturnPacket == null) {
			XMLBeanUtil.clearBeanMap();
			setReturnPacket = pmp;
		}
		return setReturnPacket;
	}

}
