/*
 * Turns a manor-list IQ reply into a UserManorListPacket. parseIQ walks parser events. Message
 * text is stored on the packet, each userManor element starts a new UserManor, its child elements
 * are copied onto it through XMLBeanUtil.setProperty, and the closing userManor tag adds it to the
 * packet's list. The first closing userManors, message or query tag stops the loop, after which
 * XMLBeanUtil's bean map is cleared and the packet is returned.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserManorListPacket;
import com.cyraria.openfire.model.UserManor;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserManorListIQProvider implements IQProvider
{
	public UserManorListIQProvider()
    {
        super();
    }

    public IQ parseIQ(final XmlPullParser parser) throws Exception
    {
        boolean done = false;
        final UserManorListPacket manorPacket = new UserManorListPacket();
        UserManor userManor = null;
        String message = null;
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT){
                        message = parser.getText();
                        manorPacket.setMessage(message);
                    }
                }else if (parser.getName().equals("userManors")) {
                }else if (parser.getName().equals("userManor")) {
                	userManor = new UserManor();
    			}else if(!parser.getName().equals("userManors")){
    				// The element name, combined with the "set" prefix by
    				// SystemUtil.getMethodName, selects the setter. Only text directly following
    				// the start tag is applied, so an empty element sets nothing.
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(userManor,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("userManor")){
            		manorPacket.addUsermanorList(userManor);
            	}else if(parser.getName().equals("userManors")){
					done = true;
				}else  if(parser.getName().equals("message")){
    				done = true;
    			}else if(parser.getName().equals("query")){
        			done = true;
        		}
            }
        }
        XMLBeanUtil.clearBeanMap();
        return manorPacket;
    }
}
