/*
 * Extracts the base64 photo from a vCard IQ into a VCardPacket. Only the text of a BINVAL element
 * is kept and every other start tag is skipped. The loop ends at the closing PHOTO or vCard tag,
 * so nothing after the photo is read.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.VCardPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class VCardIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(final XmlPullParser parser) throws Exception
	{
		final VCardPacket vc = new VCardPacket();
		boolean done = false;
		String image64 = null;
		while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if(!parser.getName().equals("PHOTO")){
                	// If several BINVAL elements appear before a stop tag, the later text
                	// overwrites the earlier one.
                	if(parser.getName().equals("BINVAL")){
	    				eventType = parser.next();
	    				if(eventType == XmlPullParser.TEXT){
	        				image64 = parser.getText();
	        				if (image64 != null) {
	        					vc.setImage_base64(image64);
	        				}
	    				}
                	}
                }
            }else if (eventType == XmlPullParser.END_TAG) {
            	if (parser.getName().equals("PHOTO")){
            		done = true;
            	}else if(parser.getName().equals("vCard")){
            		done = true;
            	}
            }
        }
		XMLBeanUtil.clearBeanMap();
        return vc;
	}

}
