/*
 * Parses a notices reply into a NearbyNoticeListPacket. A notice start tag creates a new Notice,
 * and the text of each other element is set on it through XMLBeanUtil.setProperty, with a setter
 * name formed from "set" and the tag name. The notice end tag adds the record via addNearbyNotice,
 * and the notices or query end tag ends the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.NearbyNoticeListPacket;
import com.cyraria.openfire.model.Notice;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class NearbyNoticeIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		// Created up front, so a reply with no notice elements still returns this packet with
		// nothing added.
		NearbyNoticeListPacket np = new NearbyNoticeListPacket();
		Notice notice = null;
		while (done == false) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("notices")){

				}else if(parser.getName().equals("notice")){
					notice = new Notice();
				}else{
					String methname = parser.getName();
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(notice, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {			
				if(parser.getName().equals("notice")){
					np.addNearbyNotice(notice);
				}else if (parser.getName().equals("notices")) {
					done = true;
				}else if (parser.getName().equals("query")){
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return np;
	}

}
