/*
 * Turns a version-list IQ reply into a VersionPacket through AndroidIQProvider's process hook.
 * Each version element starts a new Version, its child elements are copied onto it through
 * XMLBeanUtil.setProperty, and the closing version tag appends it to the packet's list. The
 * closing versions or query tag ends parsing, after which the bean map is cleared.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.VersionPacket;
import com.cyraria.openfire.model.Version;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class VersionIQProvider  extends AndroidIQProvider
{

	@Override
	public IQ process(final XmlPullParser parser) throws Exception
	{
        boolean done = false;
		final VersionPacket vp = new VersionPacket();
		Version version = null;
		while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("versions")) {
                	
                	
                }else if (parser.getName().equals("version")) {
                	version = new Version();
    			}else{
    				// The element name chooses the setter through SystemUtil.getMethodName with
    				// "set"; only text directly after the start tag is applied, so empty elements
    				// set nothing.
    				String key = parser.getName();
    				eventType = parser.next();
    				if(eventType == XmlPullParser.TEXT){
        				String value = parser.getText();
        				if (value != null) {
        					XMLBeanUtil.setProperty(version,SystemUtil.getMethodName("set",key),value);
        				}
    				}
    			}
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("version")){
            		vp.addVersionList(version);
            	}else if(parser.getName().equals("versions")){
					done = true;
				}else if (parser.getName().equals("query")){
        			done = true;
        		}
            }
        }
        XMLBeanUtil.clearBeanMap();
        return vp;
	}

}
