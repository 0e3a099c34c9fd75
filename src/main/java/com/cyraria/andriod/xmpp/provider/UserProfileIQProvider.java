/*
 * Turns a single-user profile IQ reply into a UserProfilePacket. A message element's text is
 * stored on the packet. A user element creates the User and attaches it to the packet at once, and
 * any other element's text is set on that User through XMLBeanUtil. The loop ends at the first
 * closing user, message or query tag, then the bean map is cleared.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserProfileIQProvider extends AndroidIQProvider
{


	@Override
	public IQ process(final XmlPullParser parser) throws Exception
	{
		boolean done = false;
		final UserProfilePacket up = new UserProfilePacket();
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
                        up.setMessage(message);
                    }
                }else if (parser.getName().equals("user")) {
                	// The User is attached before any of its fields arrive; the property branch
                	// below keeps writing to this same variable.
                	user = new User();
                	up.setUser(user);
    			}else{
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(user,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("user")){
        			done = true;
        		}else  if(parser.getName().equals("message")){
    				done = true;
    			}else if(parser.getName().equals("query")){
        			done = true;
        		}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return up;
	}

}
