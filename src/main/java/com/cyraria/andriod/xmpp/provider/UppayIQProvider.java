/*
 * Parses a cupMobile payment element into a Unionpay bean and attaches it to a
 * UPPayXMMPClientPacket. A cupMobile start tag creates the bean. The listed child tags are read by
 * hand, either from their attributes or from the event right after the tag, and other tags are
 * skipped. The cupMobile end tag stores the bean and ends parsing. A query end tag also ends
 * parsing but leaves the packet's Unionpay unset. No XMLBeanUtil setters are called here, yet the
 * bean map is still cleared at the end.
 */
package com.cyraria.andriod.xmpp.provider;

import com.symebex.uppay.UPPayXMMPClientPacket;
import com.cyraria.andriod.util.xml.XMLBeanUtil;
import com.cyraria.openfire.model.Unionpay;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UppayIQProvider extends AndroidIQProvider {

	
	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		UPPayXMMPClientPacket mp = new UPPayXMMPClientPacket();
		Unionpay mUnionpay = null;

		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("cupMobile".equals(parser.getName())) {
					mUnionpay = new Unionpay();
				} else {
					String name = parser.getName();
					String value;
					if("submitTime".equals(name))
					{
						// getText is read after one next() whatever the event type; for an empty
						// element the next event is its END_TAG, whose text XmlPullParser reports
						// as null.
						parser.next();
						value = parser.getText();
						// Fields that appear before any cupMobile start tag are consumed but
						// dropped, because mUnionpay is still null.
						if(mUnionpay!=null){
							mUnionpay.setSubmitTime(value);
						}
					}
					else if("order".equals(name))
					{
						if(mUnionpay!=null){
							// The order id is taken from the first attribute by position, so it
							// depends on attribute order; the element's text then becomes the
							// order value.
							String oderid = parser.getAttributeValue(0);
							mUnionpay.setOrderID(oderid);//设置OrderID
							parser.next();
							value = parser.getText();
							mUnionpay.setOrderValue(value);//设置OrderValue
						}
					}
					else if("transAmount".equals(name))
					{
						parser.next();
						value = parser.getText();
						if(mUnionpay!=null){
							mUnionpay.setTransAmount(value);
						}
					}
					else if("terminal".equals(name))
					{
						if(mUnionpay!=null){
							String terminalid = parser.getAttributeValue(0);
							mUnionpay.setTerminalId(terminalid);
						}
						parser.next();
					}
					else if("merchant".equals(name))
					{
						if(mUnionpay!=null){
							// The merchant name and id are looked up by name, without checking
							// the attribute namespace.
							String merchantname = parser.getAttributeValue(null, "name");
							String merchantid = parser.getAttributeValue(null, "id");
							mUnionpay.setMname(merchantname);
							mUnionpay.setMid(merchantid);
						}
						parser.next();
					}
					else if("resultURL".equals(name))
					{
						parser.next();
						if(mUnionpay!=null){
							value = parser.getText();
							mUnionpay.setUrl(value);
						}
					}
					else if("senderSignature".equals(name))
					{
						parser.next();
						if(mUnionpay!=null){
							value = parser.getText();
							mUnionpay.setSenderSignature(value);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("cupMobile")) {
					mp.setUnionpay(mUnionpay);
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}

		XMLBeanUtil.clearBeanMap();
		return mp;
	}
}
