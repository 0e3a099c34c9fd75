/*
 * Turns a user-search IQ reply into a UserSearchListPacket. parseIQ reads events in order. Message
 * text is stored on the packet, a user element opens a new User, its child elements fill that User
 * through XMLBeanUtil.setProperty, and the closing user tag adds it to the packet's list. The
 * first closing users, message or query tag ends the loop, then XMLBeanUtil's bean map is cleared
 * and the packet is returned.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserSearchListPacket;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserSearchListIQProvider implements IQProvider
{
	public UserSearchListIQProvider()
    {
        super();
    }

    public IQ parseIQ(final XmlPullParser parser) throws Exception
    {
        boolean done = false;
        final UserSearchListPacket userPacket = new UserSearchListPacket();
        User user = null;
        String message = null;
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT){
                        message = parser.getText();
                        userPacket.setMessage(message);
                    }
                }else if (parser.getName().equals("users")) {
                }else if (parser.getName().equals("user")) {
                	user = new User();
    			}else if(!parser.getName().equals("users")){
    				// The element name, joined with "set" by SystemUtil.getMethodName, picks the
    				// setter. An empty element yields its end tag here instead of text, so that
    				// property is left unset.
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(user,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("user")){
            		userPacket.addUserList(user);
            	}else if(parser.getName().equals("users")){
					done = true;
				}else  if(parser.getName().equals("message")){
    				done = true;
    			}else if(parser.getName().equals("query")){
        			done = true;
        		}
            }
        }
        XMLBeanUtil.clearBeanMap();
        return userPacket;
    }
}
