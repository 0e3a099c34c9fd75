/*
 * Reads a merchants reply into a MerchantListPacket. A merchant start tag creates a new Merchant,
 * and the text of every other element is set on it through XMLBeanUtil.setProperty, using a setter
 * name from "set" plus the tag name. The merchant's end tag adds the record, and either the
 * merchants or the query end tag finishes the loop.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.MerchantListPacket;
import com.cyraria.openfire.model.Merchant;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		// Created before the loop, so a reply with no merchant elements still yields this packet
		// with nothing added.
		MerchantListPacket mp = new MerchantListPacket();
		Merchant merchant = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("merchants")){

				}else if(parser.getName().equals("merchant")){
					merchant = new Merchant();
				}else{
					String methname = parser.getName();
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(merchant, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("merchant")){
					mp.addMerchant(merchant);					
				}
				else if (parser.getName().equals("merchants")){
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
