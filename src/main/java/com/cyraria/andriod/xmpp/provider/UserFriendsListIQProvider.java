/*
 * Turns a friends-list IQ reply into a UserFriendsListPacket. parseIQ pulls parser events one at a
 * time. Message text goes onto the packet, each user element starts a fresh User, that user's
 * child elements fill its properties through XMLBeanUtil, and the closing user tag appends it to
 * the packet's list. Parsing ends at the first closing users, message or query tag, and
 * XMLBeanUtil's bean map is cleared before the packet is returned.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserFriendsListPacket;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserFriendsListIQProvider implements IQProvider
{
	public UserFriendsListIQProvider()
    {
        super();
    }

    public IQ parseIQ(final XmlPullParser parser) throws Exception
    {
        boolean done = false;
        final UserFriendsListPacket userPacket = new UserFriendsListPacket();
        User user = null;
        String message = null;
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    // Only the event right after the start tag is read. For an empty message
                    // element that event is the end tag, which is consumed here and so does not
                    // end the loop.
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT){
                        message = parser.getText();
                        userPacket.setMessage(message);
                    }
                }else if (parser.getName().equals("users")) {
                }else if (parser.getName().equals("user")) {
                	user = new User();
    			}else if(!parser.getName().equals("users")){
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
