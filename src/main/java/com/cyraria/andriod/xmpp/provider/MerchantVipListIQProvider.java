/*
 * Reads a vips reply into a MerchantVipListPacket. A vip start tag creates a new Vip, and its end
 * tag adds it to the packet. Any other element is a field whose text is set through
 * XMLBeanUtil.setProperty, with a setter name from "set" and the tag name. A showmsg or
 * showmessage field is handled apart: its nested markup is rebuilt as a string and stored both
 * with setShowmsg and through setProperty. The loop ends at the vips or query end tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantVipListPacket;
import com.cyraria.openfire.model.Vip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantVipListIQProvider extends AndroidIQProvider{

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantVipListPacket mp = new MerchantVipListPacket();
		Vip vip = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("vips")){

				}else if(parser.getName().equals("vip")){
					vip = new Vip();
				}else{
					String methname = parser.getName();					
					String value = null;
					StringBuffer xmlBuffer = new StringBuffer();							
					// The tag names are checked without regard to case here, and so is the closing
					// check further on.
					if(parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")){
						// collect the nested markup of the message as raw text
						eventType = parser.next();
						boolean count = true;
						// Runs until the message's end tag; for <showmsg><b>Hi</b></showmsg> the
						// buffer becomes <b>Hi</b>, and attributes of nested tags are dropped
						// because only their names are appended.
						do{
							if(eventType == XmlPullParser.START_TAG){
								xmlBuffer.append("<").append(parser.getName()).append(">");
							}else if(eventType == XmlPullParser.END_TAG){
								if(parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage"))
									break;
								xmlBuffer.append("</").append(parser.getName()).append(">");
							}else if(eventType == XmlPullParser.TEXT){
								String text = parser.getText();
								xmlBuffer.append(text);							
							}
							eventType = parser.next();
						}while(count);				
						vip.setShowmsg(SystemUtil.isStrNull(xmlBuffer));
						value = SystemUtil.isStrNull(xmlBuffer);
						if(value != null){
							XMLBeanUtil.setProperty(vip, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}else{
						eventType = parser.next();
					}
					// After a message field, eventType holds the message's END_TAG, so this text
					// step applies only to ordinary fields.
					if (eventType == XmlPullParser.TEXT){
						value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(vip, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("vip")){
					mp.addVip(vip);					
				}
				else if (parser.getName().equals("vips")){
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
