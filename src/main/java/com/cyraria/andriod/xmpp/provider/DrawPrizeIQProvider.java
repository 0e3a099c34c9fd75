/*
 * Builds a DrawPrizeListPacket holding a single UserPrize. A userPrize start tag creates the bean,
 * and the text of each other element is applied through XMLBeanUtil.setProperty with a name from
 * SystemUtil.getMethodName. The first userPrize end tag stores the bean with setUserPrize and ends
 * the loop. A query end tag reached first ends it with nothing stored.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.DrawPrizeListPacket;
import com.cyraria.openfire.model.UserPrize;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class DrawPrizeIQProvider extends AndroidIQProvider {
	
	IQ process(XmlPullParser parser) throws Exception {
		
		boolean done = false;
		DrawPrizeListPacket mp=new DrawPrizeListPacket();
		String elementName;
		UserPrize userprize=null;
	
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				
				if (parser.getName().equals("userPrize")) {
					userprize=new UserPrize();
			    }
				else{
					elementName = parser.getName();
					// An element without direct text has its next event consumed here, whether
					// that is its end tag or a nested start tag.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null) {
							XMLBeanUtil.setProperty(
									userprize,
									SystemUtil.getMethodName("set",
											elementName), value);
						}

					}
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("userPrize")) {
					// Setting done here means any later userPrize elements in the payload are
					// never read.
					mp.setUserPrize(userprize);
					done = true;

				}else if(parser.getName().equals("query")){
					done = true;
				}
				
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
