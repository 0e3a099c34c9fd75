/*
 * Turns a pay-discount IQ reply into a UserPayDiscountPacket through AndroidIQProvider's process
 * hook. Each userPayDiscount element starts a new UserPayDiscount, and every other element except
 * the userPayDiscounts wrapper fills it through XMLBeanUtil. The closing userPayDiscount tag adds
 * it to the packet. Parsing stops at the closing userPayDiscounts, query or message tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserPayDiscountPacket;
import com.cyraria.openfire.model.UserPayDiscount;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserPayDiscountIQProvider  extends AndroidIQProvider
{

	@Override
	public IQ process(final XmlPullParser parser) throws Exception
	{
        boolean done = false;
        AndroidIQPacket setReturnPacket = null;
		final UserPayDiscountPacket mp = new UserPayDiscountPacket();
		UserPayDiscount userPayDiscount = null;
        
        
		while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("userPayDiscounts")) {
                	
                }else if (parser.getName().equals("userPayDiscount")) {
                	userPayDiscount = new UserPayDiscount();
    			}else{
    				// Any element besides the two list tags is treated as a bean property. This
    				// includes one named message, whose text is set on the current UserPayDiscount
    				// rather than on the packet.
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(userPayDiscount,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("userPayDiscount")){
            		mp.addUserPayDiscount(userPayDiscount);
            	}else if(parser.getName().equals("userPayDiscounts")){
					done = true;
				}else{
        			if(parser.getName().equals("query") || "message".equals(parser.getName())){
        				done = true;
                		if(mp==null)setReturnPacket = new AndroidIQPacket();
        			}
        		}
            }
		}
		
        // When no replacement packet has been chosen, the bean map is cleared and the discount
        // packet is returned.
        if(setReturnPacket == null){
        	XMLBeanUtil.clearBeanMap();
        	setReturnPacket = mp;
        }
        return setReturnPacket;
	}

}
