/*
 * Reads a vip query result from an XmlPullParser into a VipInfoPacket. A <vip> start tag creates a
 * fresh Vip bean. The direct text of each child element is written into that bean through
 * XMLBeanUtil.setProperty, using a setter name from SystemUtil.getMethodName. A showmsg or
 * showmessage child is handled apart, with its inner markup rebuilt as a string. </vip> hands the
 * bean to the packet, and </query> ends the loop before clearBeanMap runs and the packet is
 * returned.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.VipInfoPacket;
import com.cyraria.openfire.model.Vip;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * @description 会员注册信息provider <p>
 * 
 */
public class VipInfoIQProvider extends AndroidIQProvider
{
    
    /**
     * Consumes events up to </query>; an exception from the parser or from setProperty leaves the
     * method before clearBeanMap is reached.
     */
    public IQ process(XmlPullParser parser) throws Exception
    {
        boolean done = false;
        int eventType;
        VipInfoPacket mp = new VipInfoPacket();
        Vip vip = null;
        
        while (!done)
        {
            eventType = parser.next();
            
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("vip"))
                {
                    vip = new Vip();
                    continue;
                }

                String name = parser.getName();
                StringBuffer xmlBuffer = new StringBuffer();
                String value;
                
                // Rebuilds the element's content as markup: <showmsg>Hi <b>you</b></showmsg> gives
                // "Hi <b>you</b>". Attributes are dropped, and text is appended as the parser
                // reports it.
                if(parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")){
                    eventType = parser.next();
                    boolean count = true;
                    while(count)
                    {
                        if (eventType == XmlPullParser.START_TAG
                            || eventType == XmlPullParser.END_TAG)
                        {
                            if (eventType == XmlPullParser.START_TAG)
                            {
                                xmlBuffer.append("<");
                                xmlBuffer.append(parser.getName());
                                xmlBuffer.append(">");
                            }

                            else if (eventType == XmlPullParser.END_TAG)
                            {
                                // Only the closing showmsg/showmessage tag ends the copy.
                                // eventType is then END_TAG, so the TEXT check below does not fire
                                // again for this element.
                                if (parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage"))
                                {
                                    break;
                                }

                                xmlBuffer.append("</");
                                xmlBuffer.append(parser.getName());
                                xmlBuffer.append(">");
                            }
                        }
                        else if (eventType == XmlPullParser.TEXT)
                        {
                            xmlBuffer.append(parser.getText());
                        }
                        eventType = parser.next();
                        
                    }
                    // The rebuilt string goes to setShowmsg directly and then through setProperty
                    // under the tag's own name, so showmessage also gets a setter call.
                    vip.setShowmsg(SystemUtil.isStrNull(xmlBuffer));
                    value = SystemUtil.isStrNull(xmlBuffer);
                    if (value != null)
                    {
                        XMLBeanUtil.setProperty(vip, SystemUtil.getMethodName("set", name), value);
                    }
                }
                else
                {
                    // Only the event right after the start tag is examined. An empty element gives
                    // END_TAG and sets nothing. A nested start tag read here is passed over by the
                    // outer loop's next call.
                    eventType = parser.next();
                }
                
                if (eventType == XmlPullParser.TEXT)
                {
                    value = parser.getText();
                    if (value != null)
                    {
                        XMLBeanUtil.setProperty(vip, SystemUtil.getMethodName("set", name), value);
                    }
                }
            }
            
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals("vip"))
                {
                    mp.setVip(vip);
                }
                else if (parser.getName().equals("query"))
                {
                    // </query> is the only exit; other end tags besides </vip> are ignored.
                    done = true;
                }
            }
        }
        XMLBeanUtil.clearBeanMap();
        return mp;
    }
}
