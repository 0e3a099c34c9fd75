/*
 * Parses a promotions reply into a MerchantPromotionPacket. A promotion start tag creates a new
 * Promotion, and other elements' text goes to XMLBeanUtil.setProperty under a setter name formed
 * from "set" and the tag name. The promotion end tag adds the record to the packet, and the
 * closing promotions or query tag ends the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantPromotionPacket;
import com.cyraria.openfire.model.Promotion;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantPromotionIQProvider extends AndroidIQProvider{

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantPromotionPacket mp = new MerchantPromotionPacket();
		Promotion promotion = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("promotions")){

				}else if(parser.getName().equals("promotion")){
					promotion = new Promotion();
				}else{
					String methname = parser.getName();
					// Moves onto the field's content, so the outer loop meets the field's own end
					// tag later and ignores it there, since its name matches none of the checked
					// tags.
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(promotion, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("promotion")){
					mp.addPromotion(promotion);					
				}
				else if (parser.getName().equals("promotions")){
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
