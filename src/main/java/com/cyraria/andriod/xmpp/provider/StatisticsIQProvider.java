/*
 * Parses a userUploadVips list into a UserUploadVipListPacket. Each userUploadVip start tag
 * creates a UserUploadVip. Child element texts are set on it through XMLBeanUtil setters named
 * from "set" and the tag, and the bean is added to the packet on its end tag. Parsing stops at the
 * userUploadVips or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserUploadVipListPacket;
import com.cyraria.openfire.model.UserUploadVip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class StatisticsIQProvider extends AndroidIQProvider{

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		UserUploadVipListPacket mp = new UserUploadVipListPacket();
		UserUploadVip uploadVip = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userUploadVips"))
				{
					
				}
				else
				{
					if(parser.getName().equals("userUploadVip"))
					{
						uploadVip = new UserUploadVip();
					}
					else
					{
						String name = parser.getName();
						eventType = parser.next();
						
						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							// An id element's text goes to the packet's setUpvid as well as to the
							// bean, so with several records setUpvid is called once per record.
							if ("id".equals(name))
							{
								mp.setUpvid(value);
							}
							if (value != null) {
								XMLBeanUtil.setProperty(uploadVip,
										SystemUtil.getMethodName("set", name),
										value);
							}
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if(parser.getName().equals("userUploadVip"))
				{
					mp.addUserUploadVip(uploadVip);
				}
				if (parser.getName().equals("userUploadVips"))
				{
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
