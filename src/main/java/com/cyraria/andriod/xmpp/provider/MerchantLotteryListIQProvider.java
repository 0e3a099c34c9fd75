/*
 * Reads a userPrizes reply into a MerchantLotteryListPacket. A userPrize start tag creates a new
 * UserPrize, and the text of each other element is set on it through XMLBeanUtil.setProperty,
 * using a setter name formed from "set" and the tag name. The userPrize end tag appends the record
 * to the packet, and the loop ends at the closing userPrizes or query tag.
 */
package com.cyraria.andriod.xmpp.provider;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantLotteryListPacket;
import com.cyraria.openfire.model.UserPrize;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantLotteryListIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		MerchantLotteryListPacket lotteryListPacket = new MerchantLotteryListPacket();
		// Holds the record being filled; field text always goes to the one created by the latest
		// userPrize start tag.
		UserPrize userPrize = null;
		while (!done){
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("userPrizes")){

				}else if(parser.getName().equals("userPrize")){
					userPrize = new UserPrize();
				}else{
					String methname = parser.getName();
					int tagNameType = parser.next();
					if (tagNameType == XmlPullParser.TEXT){
						String value = parser.getText();
						if(value != null){
							XMLBeanUtil.setProperty(userPrize, SystemUtil.getMethodName(
									"set", methname), value);
						}						
					}
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("userPrize")){
					lotteryListPacket.addUserPrize(userPrize);					
				}
				else if (parser.getName().equals("userPrizes")){
					done = true;	
				}else if (parser.getName().equals("query")){
					done = true;
					if(lotteryListPacket == null)
						setReturnPacket = new AndroidIQPacket();
				}
			}
		}
		if(setReturnPacket == null){
			XMLBeanUtil.clearBeanMap();
			setReturnPacket = lotteryListPacket;
		}
		return setReturnPacket;
	}

}
