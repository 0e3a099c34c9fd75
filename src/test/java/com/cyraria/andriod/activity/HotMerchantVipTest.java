/*
 * Robolectric tests for one hot VIP card collection, opened by broadcasting
 * "HotMerchantVipActivity" with a collection id and a title as extras. One test lists collection
 * 1's single card and checks the broadcast a tap on it sends; the other opens collection 9, which
 * has no cards, and expects a toast instead of rows.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.rows;
import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/**
 * One hot VIP collection. Nothing in the app sends "HotMerchantVipActivity": the tests send the broadcast Main registers for it, with the extras the screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class HotMerchantVipTest {
	static final String DEVICE = "860000000000161";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Does not log in; each caller runs startAs first.
	 */
	private HotMerchantVipActivity openCollection(String id, String name) {
		host.app.sendBroadcast(new Intent("HotMerchantVipActivity").putExtra("colloctionid", id).putExtra("vname", name));
		assertTrue(host.runUntil(() -> host.screen() instanceof HotMerchantVipActivity, 5000));
		return (HotMerchantVipActivity) host.screen();
	}

	@Test
	public void collectionListsCardsAndOpensOne() {
		host.startAs("alice");
		HotMerchantVipActivity list = openCollection("1", "热门会员卡");
		assertEquals("热门会员卡", text(list, R.id.title));
		ListView lv = list.getListView();
		assertTrue(host.runUntil(() -> rows(lv, R.id.vip_name).size() == 1, 10000));
		assertEquals(Arrays.asList("书店会员卡"), rows(lv, R.id.vip_name));
		// The adapter view at index getHeaderViewsCount() is the first data row past any headers,
		// and carries the card's ad text.
		assertEquals("入会送书签", text(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv), R.id.merchant_vip_adv));
		assertTrue(host.received("dw:merchant:hot:vip", "<colloctionid>1</colloctionid>"));

		// 点击卡片：广播打开会员卡页面，带上所在热门合集
		lv.performItemClick(null, 1, 1);
		// The last broadcast sent is the one the card tap produced.
		Intent open = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
		assertEquals("MerchantVIPImageActivity", open.getAction());
		assertEquals("2", open.getStringExtra("vid"));
		// The outgoing key is colloctionId with a capital I, unlike the colloctionid extra this
		// screen was opened with.
		assertEquals("1", open.getStringExtra("colloctionId"));
		assertTrue(open.getBooleanExtra("ispopular", false));
	}

	@Test
	public void emptyCollectionSaysNoHotCards() {
		host.startAs("alice");
		HotMerchantVipActivity list = openCollection("9", "空");
		// An empty collection shows no_hot_merchant_vip as a toast and leaves the list without
		// rows.
		assertTrue(host.runUntil(() -> host.app.getString(R.string.no_hot_merchant_vip).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(0, rows(list.getListView(), R.id.vip_name).size());
	}
}
