/*
 * Turns an IQ payload into an AddressDynamicPacket by walking pull-parser events. Each dynamic
 * start tag begins a new Dynamic, and the text of every other child element goes to
 * XMLBeanUtil.setProperty with a setter name built from "set" and the element name. Each dynamic
 * end tag adds the bean to the packet. A dynamics or query end tag ends the loop. The class
 * implements IQProvider directly, so a parse exception reaches the caller instead of becoming an
 * error packet.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AddressDynamicPacket;
import com.cyraria.openfire.model.Dynamic;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AddressDynamicIQProvider implements IQProvider {
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		boolean done = false;
		AddressDynamicPacket adp=new AddressDynamicPacket();
		String elementName;
		// Stays null until the first dynamic start tag, so a field element before it hands
		// setProperty a null bean.
		Dynamic dynamic = null;
	
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				
				if(!parser.getName().equals("dynamics")){
					if (parser.getName().equals("dynamic")) {
						dynamic = new Dynamic();
				    }
					else{
						elementName = parser.getName();
						// This step consumes the text event. The next pass then sees the field's
						// end tag, which matches no handled name and is ignored.
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								XMLBeanUtil.setProperty(
										dynamic,
										SystemUtil.getMethodName("set",
												elementName), value);
							}

						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals("dynamic")) {
					adp.addDynamic(dynamic);
				}
				else if (parser.getName().equals("dynamics")) {
					done = true;
				}else if(parser.getName().equals("query")){
					done = true;
				}
				
			}

		}
		XMLBeanUtil.clearBeanMap();
		return adp;
	}

}
