/*
 * Turns an upload-VIP list reply into a UserUploadVipListPacket through AndroidIQProvider's
 * process hook. Each userUploadVip element starts a new bean, other elements fill its properties
 * through XMLBeanUtil, and its closing tag adds it to the packet. Parsing stops at the closing
 * userUploadVips or query tag, then the bean map is cleared.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserUploadVipListPacket;
import com.cyraria.openfire.model.UserUploadVip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserUploadVipListIQProvider  extends AndroidIQProvider
{

	@Override
	IQ process(XmlPullParser parser) throws Exception
	{
        boolean done = false;
		final UserUploadVipListPacket mp = new UserUploadVipListPacket();
		UserUploadVip userUploadVip = null;
		while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("userUploadVips")) {
                	
                	
                }else if (parser.getName().equals("userUploadVip")) {
                	userUploadVip = new UserUploadVip();
    			}else{
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				// An upvid value is also copied onto the packet itself; with several
        				// beans, the packet keeps the last upvid read.
        				if("upvid".equals(key)){
        					mp.setUpvid(value);
        				}
        				if (value != null) {
        					XMLBeanUtil.setProperty(userUploadVip,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("userUploadVip")){
            		mp.addUserUploadVip(userUploadVip);
            	}else if(parser.getName().equals("userUploadVips")){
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
