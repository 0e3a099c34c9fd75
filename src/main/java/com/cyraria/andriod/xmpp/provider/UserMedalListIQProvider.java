/*
 * Turns a medal-list IQ reply into a UserMedalListPacket. Message text goes onto the packet, each
 * userMedal element starts a new UserMedal, and its child elements are copied onto it through
 * XMLBeanUtil.setProperty. The closing userMedal tag adds that bean to the packet's list. The
 * first closing userMedals, message or query tag ends the loop, and XMLBeanUtil's bean map is then
 * cleared before the packet is returned.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserMedalListPacket;
import com.cyraria.openfire.model.UserMedal;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserMedalListIQProvider implements IQProvider
{
	public UserMedalListIQProvider()
    {
        super();
    }

    public IQ parseIQ(final XmlPullParser parser) throws Exception
    {
        boolean done = false;
        final UserMedalListPacket usermedalPacket = new UserMedalListPacket();
        UserMedal userMedal = null;
        String message = null;
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT){
                        message = parser.getText();
                        usermedalPacket.setMessage(message);
                    }
                }else if (parser.getName().equals("userMedals")) {
                }else if (parser.getName().equals("userMedal")) {
                	// Each userMedal replaces the previous bean in this variable; the earlier one
                	// survives only because its closing tag already added it to the packet.
                	userMedal = new UserMedal();
    			}else if(!parser.getName().equals("userMedals")){
    				String key = parser.getName();
    				// Reading one event ahead consumes the text, leaving the element's own end tag
    				// for the next pass, where it matches no branch and is skipped.
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(userMedal,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("userMedal")){
            		usermedalPacket.addUserMedalList(userMedal);
            	}else if(parser.getName().equals("userMedals")){
					done = true;
				}else  if(parser.getName().equals("message")){
    				done = true;
    			}else if(parser.getName().equals("query")){
        			done = true;
        		}
            }
        }
        XMLBeanUtil.clearBeanMap();
        return usermedalPacket;
    }
}
