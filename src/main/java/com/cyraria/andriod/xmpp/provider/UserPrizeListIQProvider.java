/*
 * Turns a prize-list IQ reply into a UserPrizeListPacket through AndroidIQProvider's process hook.
 * Each userPrize element starts a new UserPrize, and other elements fill its properties through
 * XMLBeanUtil. Its closing tag adds it to the packet. The loop stops only at the closing
 * userPrizes or query tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserPrizeListPacket;
import com.cyraria.openfire.model.UserPrize;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserPrizeListIQProvider  extends AndroidIQProvider
{

	@Override
	IQ process(final XmlPullParser parser) throws Exception
	{
        boolean done = false;
        AndroidIQPacket setReturnPacket = null;
    	final UserPrizeListPacket uzp = new UserPrizeListPacket();
    	UserPrize userPrize = null;
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("userPrizes")) {
                	
                	
                }else if (parser.getName().equals("userPrize")) {
                	userPrize = new UserPrize();
    			}else{
    				// The setter is named by SystemUtil.getMethodName from "set" and this element
    				// name. An empty element leaves the prize untouched, because the event read
    				// next is its end tag, not text.
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(userPrize,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("userPrize")){
            		uzp.addUserPrize(userPrize);
            	}else if(parser.getName().equals("userPrizes")){
					done = true;
				}else if (parser.getName().equals("query")){
        			done = true;
        			if(uzp==null)setReturnPacket = new AndroidIQPacket();
        		}
            }
        }
        
        // When no replacement packet has been set, the bean map is cleared and the prize packet is
        // returned.
        if(setReturnPacket == null){
        	XMLBeanUtil.clearBeanMap();
        	setReturnPacket = uzp;
        }
        return setReturnPacket;
	}

}
