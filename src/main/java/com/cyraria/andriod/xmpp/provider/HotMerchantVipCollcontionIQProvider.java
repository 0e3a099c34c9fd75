/*
 * Fills a HotMerchantVipColloctionListPacket with MerchantHotVip beans. A MerchantHotVip start tag
 * creates a bean, the text of its child elements is set through XMLBeanUtil.setProperty, and its
 * end tag adds the bean with addMerchantHotVip. Parsing ends at the MerchantHotVips or query end
 * tag, then clearBeanMap runs. Names are compared with equals, so the tags' capitalisation must
 * match exactly.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.HotMerchantVipColloctionListPacket;
import com.cyraria.openfire.model.MerchantHotVip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class HotMerchantVipCollcontionIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {

		boolean done = false;
		HotMerchantVipColloctionListPacket pmp = new HotMerchantVipColloctionListPacket();
		String elementName;
		MerchantHotVip merchantHotVip = null;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				// The wrapper start tag is skipped so it is not taken as a field. The field branch
				// would otherwise advance the parser past its next event.
				if (!parser.getName().equals("MerchantHotVips")) {
					if (parser.getName().equals("MerchantHotVip")) {
						merchantHotVip = new MerchantHotVip();
					} else {
						elementName = parser.getName();
						// An element with no direct text has its following event consumed here
						// unhandled.
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(
										merchantHotVip,
										SystemUtil.getMethodName("set",
												elementName), value);
							}

						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("MerchantHotVip")) {
					pmp.addMerchantHotVip(merchantHotVip);

				} else if (parser.getName().equals("MerchantHotVips")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}

			}

		}
		// Not reached if process throws. AndroidIQProvider then returns its error packet instead.
		XMLBeanUtil.clearBeanMap();
		return pmp;
	}

}
