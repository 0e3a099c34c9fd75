/*
 * Builds a UserRosterListPacket from a roster IQ by reading the attributes of each item element.
 * The part of the jid before the first "@" becomes the username, and a display name is chosen from
 * the subscription state or the name attribute. A closing item tag adds the User to the packet,
 * and the closing query tag ends parsing.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.UserRosterListPacket;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserRosterListIQProvider  extends AndroidIQProvider
{

	@Override
	public IQ process(final XmlPullParser parser) throws Exception
	{
        boolean done = false;
		final UserRosterListPacket np = new UserRosterListPacket();
		User user = null;
		
		while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                	user = new User();
                	String jid = parser.getAttributeValue("", "jid");
                	user.setUsername(jid.split("@")[0]);
    				String nikename = parser.getAttributeValue("", "name");
    				if(nikename!=null){
    					user.setName(nikename);
    				}
    				String ask = parser.getAttributeValue("", "ask");
    				String subject = parser.getAttributeValue("", "subscription");
    				// Pending states override any name attribute: ask="subscribe" yields "wait",
    				// otherwise subscription="from" yields "userwait". With neither and no
    				// non-empty name, the fallback below uses the username, so jid "abc@xyz" gives
    				// "abc".
    				if (ask!=null && ask.equals("subscribe")) {
    					user.setName("wait");
    				}else if(("from").equals(subject)){
    					user.setName("userwait");
    				}
    				if(user.getName()==null || user.getName().equals("")){
        				user.setName(jid.split("@")[0]);
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("item")){
            		np.addRoster(user);
            	}else if(parser.getName().equals("query")){
        			done = true;
        		}
            }
		}
        XMLBeanUtil.clearBeanMap();
        return np;
	}

}
