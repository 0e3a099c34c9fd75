/*
 * Joins the text of every result element inside the query into one string and returns it as the
 * message of a plain AndroidIQPacket. Other elements are ignored, and parsing ends at the query
 * end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class SystemStatusOperateIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		
		// Several results are joined with no separator: "ok" and "1" give "ok1", and no result
		// gives an empty message.
		StringBuffer message = new StringBuffer();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("result")) {
					eventType = parser.next();
					if (eventType == XmlPullParser.TEXT) {
						String value = parser.getText();
						message.append(value);
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		
		//封装成对象
		AndroidIQPacket iq = new AndroidIQPacket();
		iq.setMessage(message.toString());
		
		return iq;
		
	}


}
