/*
 * Turns a notices reply into a NewsListPacket. It fills Notice records the same way as the
 * nearby-notice parser but adds each one through addNews. A notice start tag creates a record, and
 * each other element's text is set through XMLBeanUtil.setProperty with a setter name from "set"
 * and the tag name. The notices or query end tag stops the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.NewsListPacket;
import com.cyraria.openfire.model.Notice;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class NewsListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		NewsListPacket np = new NewsListPacket();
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
					// Added on the notice end tag, after all of its fields have been set.
					np.addNews(notice);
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
