/*
 * Converts a prizes reply into a MerchantPrizeListPacket. A prize start tag creates a new Prize,
 * and the text of each other element is set on it through XMLBeanUtil.setProperty, with a setter
 * name from "set" and the tag name. The prize end tag adds the record, and the closing prizes or
 * query tag ends the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantPrizeListPacket;
import com.cyraria.openfire.model.Prize;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantPrizeIQProvider extends AndroidIQProvider{

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantPrizeListPacket mp = new MerchantPrizeListPacket();
		Prize prize = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				// The wrapper start tag carries no data and is passed over.
				if (parser.getName().equals("prizes")){
		
				}else if(parser.getName().equals("prize")){
					prize = new Prize();
				}else{
					String methname = parser.getName();
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(prize, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("prize")){
					mp.addPrize(prize);					
				}
				else if (parser.getName().equals("prizes")){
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
