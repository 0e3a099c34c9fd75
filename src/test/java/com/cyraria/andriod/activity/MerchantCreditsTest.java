/*
 * Follows one path through bob's membership cards: the book-shop card, its credits row, the
 * merchant's credits offers, one offer's detail screen, and its feedback screen. Navigation up to
 * the card is borrowed from MyVipTest and VipCardTest. Each screen is awaited with runUntil before
 * it is read.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static com.cyraria.andriod.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;

/** A merchant's credits offers, from the credits row (item 104) of bob's book-shop card, then one offer and its feedback. */
@RunWith(RobolectricTestRunner.class)
public class MerchantCreditsTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000211");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void cardCreditsRowListsOffersAndOpensOne() {
		// The 4 is passed to MyVipTest.openMyVip as it stands.
		MyVipActivity vip = MyVipTest.openMyVip(host, "bob", 4);
		Activity card = VipCardTest.openCard(host, vip, "书店会员卡", "积分");
		VipCardTest.click(card.getWindow().getDecorView(), "积分");
		VipCardTest.click(card.getWindow().getDecorView(), "积分兑换");
		// Waits until exactly two offers are listed, since they arrive after the screen opens.
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantCreditsActivity
				&& ((MerchantCreditsActivity) host.top()).merchantCreditsMapList.size() == 2, 10000));
		MerchantCreditsActivity list = (MerchantCreditsActivity) host.top();
		// The merchant id 2 sent here is the same id the feedback screen later receives as its
		// mcid extra.
		assertTrue(host.received("<query xmlns=\"dw:union:relation\"><mcid>2</mcid>"));
		ListView lv = list.getListView();
		// Header rows come first in the adapter, so header count + 1 is the second offer. texts
		// returns its visible texts in order: name, credits, details.
		List<String> rows = texts(lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv));
		assertEquals(List.of("精装笔记本", "300", "300积分换精装笔记本一本"), rows);

		// The same adapter position is tapped, so the detail screen must show the row just read.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantCreditsInfoActivity, 5000));
		Activity info = host.top();
		assertEquals("精装笔记本", text(info, R.id.vip_name));
		assertEquals("300", text(info, R.id.mer_credits));
		assertEquals("300积分换精装笔记本一本", text(info, R.id.mer_details));

		info.findViewById(R.id.discount_feedback).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FeedBackActivity, 5000));
		// Feedback is tied to the merchant (mcid "2"), and the offer name is shown on the form.
		assertEquals("2", host.top().getIntent().getStringExtra("mcid"));
		assertEquals("精装笔记本", text(host.top(), R.id.dis_msg));
	}
}
