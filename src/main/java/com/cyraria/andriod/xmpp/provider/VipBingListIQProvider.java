/*
 * Turns a VIP list reply into a VipBingListPacket through AndroidIQProvider's process hook. Each
 * userVip element starts a new UserVip, and its child elements fill it through XMLBeanUtil. The
 * closing userVip tag adds it to the packet, and the closing userVips or query tag ends parsing.
 * Elements named showmsg or showmessage may hold nested markup, so their content is rebuilt as
 * text before being set.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.VipBingListPacket;
import com.cyraria.openfire.model.UserVip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class VipBingListIQProvider extends AndroidIQProvider
{

	@Override
	public IQ process(final XmlPullParser parser) throws Exception
	{
        boolean done = false;
		final VipBingListPacket mp = new VipBingListPacket();
		UserVip userVip = null;
		while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("userVips")) {
                }else if (parser.getName().equals("userVip")) {
                	userVip = new UserVip();
    			}else{
    				String key = parser.getName();
    				String value = null;
    				StringBuffer xmlBuffer = new StringBuffer();
    				// the message fields hold markup, which is rebuilt as raw XML text
    				if(parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")){
            			eventType = parser.next();
            			// Tags are rebuilt from their names only, so attributes are dropped; for
            			// example, <showmsg><b>hi</b></showmsg> leaves the buffer holding
            			// "<b>hi</b>". The first closing showmsg or showmessage tag, at any depth
            			// and in any letter case, ends the capture.
            			while (true){
                			if(eventType == XmlPullParser.START_TAG){
                				xmlBuffer.append("<");
                				xmlBuffer.append(parser.getName());
                				xmlBuffer.append(">");
                			}else if(eventType == XmlPullParser.END_TAG && (parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage"))){
                				value = SystemUtil.isStrNull(xmlBuffer);
                				if (value != null) {
                					XMLBeanUtil.setProperty(userVip,SystemUtil.getMethodName("set",key),value);
                				}
                				break;
                			}else if(eventType == XmlPullParser.END_TAG){
                				xmlBuffer.append("</");
                				xmlBuffer.append(parser.getName());
                				xmlBuffer.append(">");
                			}else if(eventType == XmlPullParser.TEXT){
                				xmlBuffer.append(parser.getText());
                			}
                			eventType = parser.next();
            			}
        			}else{
        				eventType = parser.next();
            		}
    				// After a captured message, eventType still holds its end tag, so this branch
    				// applies only to plain elements and the value is not set twice. An empty
    				// plain element sets nothing.
    				if(eventType == XmlPullParser.TEXT){
        				value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(userVip,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("userVip")){
            		mp.addUserVip(userVip);
            	}else if(parser.getName().equals("userVips")){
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
