/*
 * Turns a query result of <notice> elements into a VisitorListPacket. Each <notice> opens a new
 * Notice bean, and the direct text of each child is set on it through XMLBeanUtil.setProperty.
 * Each </notice> adds the bean to the packet.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.VisitorListPacket;
import com.cyraria.openfire.model.Notice;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VisitorIQProvider implements IQProvider
{
    public VisitorIQProvider()
    {
    }
    
    public IQ parseIQ(XmlPullParser parser) throws Exception
    {
        boolean done = false;
        int eventType;
        VisitorListPacket vp = new VisitorListPacket();
        Notice notice = null;
        
        while (!done)
        {
            eventType = parser.next();
            
            if (eventType == XmlPullParser.START_TAG)
            {
                // The <notices> wrapper carries no data; its end tag, like </query>, ends parsing.
                if (parser.getName().equals("notices"))
                {
                    continue;
                }
                
                else if (parser.getName().equals("notice"))
                {
                    notice = new Notice();
                    continue;
                }
                String name = parser.getName();
                String value;
                // Only the event right after a child's start tag is examined, so an empty child
                // sets nothing.
                eventType = parser.next();
                
                if (eventType == XmlPullParser.TEXT)
                {
                    value = parser.getText();
                    if (value != null)
                    {
                        XMLBeanUtil.setProperty(notice, SystemUtil.getMethodName("set", name), value);
                    }
                }
            }
            
            else if (eventType == XmlPullParser.END_TAG)
            {
                // addNotice is called once per </notice>, in document order.
                if (parser.getName().equals("notice"))
                {
                    vp.addNotice(notice);
                }
                else if (parser.getName().equals("notices"))
                {
                    done = true;
                }
                else if (parser.getName().equals("query"))
                {
                    done = true;
                }
            }
        }
        // Runs only when the loop ends normally; an exception skips it.
        XMLBeanUtil.clearBeanMap();
        return vp;
    }
    
}
