/*
 * Parses server replies as the app does, through Smack's PacketParserUtils. It checks which packet
 * class each namespace yields and how fields are converted: a profile with a date and numbers, a
 * discount list, a check-in award and a broken reply. systemInit runs once for the class, since
 * Smack's provider registry is shared by the whole process.
 */
package com.cyraria.andriod.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantDiscountListPacket;
import com.cyraria.andriod.xmpp.packet.ShateListPacket;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.andriod.xmpp.provider.UserProfileIQProvider;
import com.cyraria.openfire.model.MerchantDiscount;
import com.cyraria.openfire.model.User;

import java.io.StringReader;
import java.text.SimpleDateFormat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Replies from the server as the app reads them: Smack's parser with the providers that
 * SystemUtil.systemInit() registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	@BeforeClass
	public static void init() {
		SystemUtil.systemInit();
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Namespace awareness makes the parser report each query's xmlns, which is what Smack
		// looks providers up by.
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	// As XMPPClient.httpSendmessage reads an HTTP reply body.
	private static IQ parseReply(String query) throws Exception {
		// The reply is wrapped in a result iq with a fixed id, and the connection argument is null
		// because no connection is involved.
		return PacketParserUtils.parseIQ(parser("<iq type=\"result\" id=\"r1\">" + query + "</iq>"), null);
	}

	@Test
	public void profileReplyBecomesUserProfilePacketWithConvertedFields() throws Exception {
		// birthday arrives as text and must equal the Date parsed with the same pattern; uid and
		// levelPoint must become Integers.
		IQ iq = parseReply("<query xmlns=\"dw:user:profile\"><user><uid>7</uid><username>dev1</username>"
				+ "<birthday>1990-02-03 04:05:06</birthday><levelPoint>12</levelPoint></user></query>");

		assertTrue(iq instanceof UserProfilePacket);
		assertTrue(((AndroidIQPacket) iq).isSucceed());
		User user = ((UserProfilePacket) iq).getUser();
		assertEquals(Integer.valueOf(7), user.getUid());
		assertEquals("dev1", user.getUsername());
		assertEquals(Integer.valueOf(12), user.getLevelPoint());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("1990-02-03 04:05:06"), user.getBirthday());
	}

	@Test
	public void discountListReplyGivesOneBeanPerItem() throws Exception {
		IQ iq = parseReply("<query xmlns=\"dw:merchant:discount\"><merchantDiscounts>"
				+ "<merchantDiscount><mcdid>1</mcdid><productName>A</productName><originalPrice>9.5</originalPrice></merchantDiscount>"
				+ "<merchantDiscount><mcdid>2</mcdid><productName>B</productName></merchantDiscount>"
				+ "</merchantDiscounts></query>");

		MerchantDiscountListPacket packet = (MerchantDiscountListPacket) iq;
		assertEquals(2, packet.getMerchantDiscountList().size());
		MerchantDiscount first = packet.getMerchantDiscountList().get(0);
		assertEquals(Integer.valueOf(1), first.getMcdid());
		assertEquals("A", first.getProductName());
		assertEquals(Double.valueOf(9.5), first.getOriginalPrice());
		assertEquals("B", packet.getMerchantDiscountList().get(1).getProductName());
	}

	@Test
	public void checkinReplyCarriesAwardIntegral() throws Exception {
		IQ iq = parseReply("<query xmlns=\"dw:user:checkin\"><award><integral>5</integral></award></query>");

		// The award's integral of 5 must arrive as a Double through getSorce.
		assertEquals(Double.valueOf(5), ((ShateListPacket) iq).getSorce());
	}

	@Test
	public void badReplyGivesFailedPacketWithError87() throws Exception {
		// The closing tag </usr> does not match <user>, so parsing fails partway through.
		XmlPullParser parser = parser("<query xmlns=\"dw:user:profile\"><user><uid>7</uid></usr></query>");
		// next() moves onto the query's start tag, where a provider's parseIQ begins in Smack.
		parser.next();

		IQ iq = new UserProfileIQProvider().parseIQ(parser);

		assertFalse(((AndroidIQPacket) iq).isSucceed());
		// The failure comes back as a packet with error code 87, not as a thrown exception.
		assertEquals(87, iq.getError().getCode());
	}
}
