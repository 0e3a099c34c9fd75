/*
 * Reads a userVips reply into a MyVipListPacket. A userVip start tag creates a new UserVip, and
 * its end tag adds it to the packet. Any other element's text is set through
 * XMLBeanUtil.setProperty, with a setter name from "set" and the tag name. For a showmessage
 * field, the nested markup is rebuilt into one string and stored with setShowmsg and again through
 * setProperty. The loop ends at the userVips or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MyVipListPacket;
import com.cyraria.openfire.model.UserVip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MyVipListIQProvider extends AndroidIQProvider{

	@Override
	public IQ process(XmlPullParser parser) throws Exception  {
		boolean done = false;
		MyVipListPacket mp = new MyVipListPacket();
		UserVip userVip = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("userVips")){

				}else if(parser.getName().equals("userVip")){
					userVip = new UserVip();
				}else {
					String methname = parser.getName();					
					String value = null;
					StringBuffer xmlBuffer = new StringBuffer();							
					// Only showmessage gets the raw markup handling, and the closing check below
					// matches the opening name exactly.
					if(parser.getName().equalsIgnoreCase("showmessage")){
						// collect the nested markup of the message as raw text
						eventType = parser.next();
						boolean count = true;
						// Stops at the first end tag whose name equals the opening tag's, so a
						// nested element with that same name ends the collection early; for
						// <showmessage>a<i>b</i></showmessage> the buffer is a<i>b</i>.
						do{
							if(eventType == XmlPullParser.START_TAG){
								xmlBuffer.append("<").append(parser.getName()).append(">");
							}else if(eventType == XmlPullParser.END_TAG){
								if(parser.getName().equals(methname))
									break;
								xmlBuffer.append("</").append(parser.getName()).append(">");
							}else if(eventType == XmlPullParser.TEXT){
								String text = parser.getText();
								xmlBuffer.append(text);							
							}
							eventType = parser.next();
						}while(count);				
						userVip.setShowmsg(SystemUtil.isStrNull(xmlBuffer));
						value = SystemUtil.isStrNull(xmlBuffer);
						if(value != null){
							XMLBeanUtil.setProperty(userVip, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}else{
						eventType = parser.next();
					}
					// Skipped after a message field, because eventType then holds that field's
					// END_TAG.
					if (eventType == XmlPullParser.TEXT){
						value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(userVip, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("userVip")){
					mp.addUserVip(userVip);					
				}
				else if (parser.getName().equals("userVips")){
					done = true;	
				}else if (parser.getName().equals("query")){
					done = true;	
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
