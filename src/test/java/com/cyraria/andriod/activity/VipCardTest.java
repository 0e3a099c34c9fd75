/*
 * Exercises the pages that show one of my VIP cards and the text-detail pages for a card or an
 * offer. Most tests open the my-cards list through MyVipTest, tap a card by name and wait for its
 * template's rows. Those rows arrive after the page opens, so shownCard and openCard with a text
 * argument poll until the wanted text is on screen. The tests then click rows by their visible
 * text and check dial intents, toasts, the next screen and the requests the stub backend received.
 * The location test sets system properties that tearDown clears again, so later tests run with no
 * known position.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.find;
import static com.cyraria.andriod.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** My card's page (UserVIPImage) with the rows of its card template; a card's text details. */
@RunWith(RobolectricTestRunner.class)
public class VipCardTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// Each test builds its own host from AppHost.SEED and this device id. tearDown stops it.
		host = new AppHost(AppHost.SEED, "860000000000055");
	}

	@After
	public void tearDown() {
		host.stop();
		// These properties are set by locatedPhoneListsUnionPartnersWithoutPlace. Clearing them
		// keeps the address test and the others running with no known position, whichever order
		// the tests run in.
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
	}

	/** The card's rows from its template: number, points and balance, merchant. */
	@Test
	public void showsMyCard() {
		MyVipActivity list = openMyVip();
		Activity shown = shownCard(list, "湘菜馆会员卡");
		List<String> rows = texts(shown.getWindow().getDecorView());
		assertTrue(rows.toString(), rows.contains("卡号:A0002"));
		// Points and balance share one personal-info row, so the check looks for one row
		// containing both numbers instead of exact text.
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("会员信息:") && r.contains("积分 :80.0") && r.contains("金额:50.0")));
		assertTrue(rows.toString(), rows.contains("商家:湘菜馆"));
	}

	/** The phone row dials the merchant; the address row without a known position tells so. */
	@Test
	public void usesTheCardsInfoRows() {
		MyVipActivity list = openMyVip();
		Activity card = shownCard(list, "湘菜馆会员卡");
		click(card.getWindow().getDecorView(), "电话:0755-10000001");
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the merchant's number from the card's phone row as a tel: URI,
		// and the dialer is only opened, never called directly.
		assertEquals("tel:0755-10000001", dial.getDataString());
		click(card.getWindow().getDecorView(), "地址:深圳福田区深南大道1号");
		// With no stored position for the merchant, the address row only shows a toast and starts
		// no map.
		assertEquals("无法获取该商家的地理位置", ShadowToast.getTextOfLatestToast());
	}

	/** Once the offer's page has stored its form (no "others" label), my card still shows its personal info and the rows after it. */
	@Test
	public void showsMyInfoAfterTheOffersPage() {
		Activity main = host.startAs("bob");
		MerchantVIPImageActivity offer = MerchantVipTest.openCard(host, MerchantVipTest.openList(host, main), "书店会员卡");
		// The offer page must have loaded its template, seen by its union module, before it is
		// closed. Only then has it stored the form this test depends on.
		assertTrue(host.runUntil(() -> find(offer.getWindow().getDecorView(), "联盟") != null, 10000));
		offer.finish();
		MyVipActivity list = MyVipTest.openMyVip(host, main);
		assertTrue(host.runUntil(() -> MyVipTest.cards(list).size() == 4, 10000));
		// The page is opened once, and the test waits until the merchant row appears, since the
		// personal-info row comes with the same template.
		Activity card = openCard(host, list, "书店会员卡", "商家:书店");
		List<String> rows = texts(card.getWindow().getDecorView());
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("个人信息:") && r.contains("姓名：Bob")));
	}

	/** A card's text details show its fields, hide the empty and "null" ones; the phone row dials. */
	@Test
	public void showsCardTextDetails() {
		MyVipActivity list = openMyVip();
		Object src = null;
		// The card's image source is copied from the list's own adapter row, so the detail page
		// below gets the same value the list would pass.
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getListAdapter().getItem(i);
			if ("湘菜馆会员卡".equals(row.get("vname"))) {
				src = row.get("vipimagesrc");
			}
		}
		assertNotNull(src);
		Activity mine = host.start(new Intent(host.app, UserVIPImageInfoActivity.class).putExtra("vipImageSrc", (String) src)
				.putExtra("name", "湘菜馆会员卡").putExtra("mname", "湘菜馆").putExtra("tel", "0755-10000001")
				.putExtra("num", "A0002").putExtra("address", "null").putExtra("info", ""));
		List<String> rows = texts(mine.getWindow().getDecorView());
		assertTrue(rows.toString(), rows.containsAll(List.of("湘菜馆会员卡", "商户：湘菜馆", "电话：0755-10000001", "卡号：A0002")));
		assertEquals(View.GONE, mine.findViewById(R.id.vip_address).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.vip_useinfo).getVisibility());
		click(mine.getWindow().getDecorView(), "电话：0755-10000001");
		// The detail page's phone row also dials, using its full-width colon label.
		assertEquals("tel:0755-10000001", shadowOf(host.app).getNextStartedActivity().getDataString());

		Activity offer = host.start(new Intent(host.app, MerchantVIPImageInfoActivity.class).putExtra("name", "湘菜馆会员卡")
				.putExtra("mname", "湘菜馆").putExtra("tel", "null").putExtra("description", "凭卡九折"));
		rows = texts(offer.getWindow().getDecorView());
		assertTrue(rows.toString(), rows.containsAll(List.of("湘菜馆会员卡", "商户：湘菜馆", "说明：凭卡九折")));
		assertEquals(View.GONE, offer.findViewById(R.id.vip_tel).getVisibility());
		assertEquals(View.GONE, offer.findViewById(R.id.vip_address).getVisibility());
	}

	/** A card the merchant lets be given opens the friend list (type 2); another is recommended by sharing. */
	@Test
	public void givesOrRecommendsMyCard() {
		MyVipActivity list = openMyVip();
		Activity gold = shownCard(list, "湘菜馆金卡");
		Button give = (Button) gold.findViewById(R.id.user_recommend);
		assertEquals(gold.getString(R.string.discount_deliver), give.getText().toString());
		give.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserRostersTabBarActivity, 5000));
		// Type "2" on the friend-list intent is the value checked for giving a card away.
		assertEquals("2", host.top().getIntent().getStringExtra("type"));
		// Both pages are closed, so the next openCard finds a new card page on top rather than the
		// gold card's.
		host.top().finish();
		gold.finish();

		Activity card = shownCard(list, "湘菜馆会员卡");
		Button recommend = (Button) card.findViewById(R.id.user_recommend);
		assertEquals(card.getString(R.string.discount_recommend), recommend.getText().toString());
		recommend.performClick();
		// 分享页读取这张卡的商户的分享设置
		assertTrue(host.runUntil(() -> host.top() instanceof PartakeActivity
				&& host.received("<query xmlns=\"dw:user:share\"><mcid>1</mcid></query>"), 10000));
	}

	/** The card's page once its own template has arrived and shows the card's rows. */
	private Activity shownCard(MyVipActivity list, String name) {
		Activity card = openCard(host, list, name);
		// The page counts as shown only when the union module and the 湘菜馆 merchant row are both
		// present. This holds for any of that merchant's cards, including the gold card.
		assertTrue(host.runUntil(() -> find(card.getWindow().getDecorView(), "联盟") != null
				&& find(card.getWindow().getDecorView(), "商家:湘菜馆") != null, 10000));
		return card;
	}

	/** An uploaded card has no back image to show; my own card turns to its drawn barcode back. */
	@Test
	public void flipsMyCard() {
		MyVipActivity list = openMyVip();
		Activity uploaded = openCard(host, list, "健身卡");
		tapCard(uploaded);
		// Tapping an uploaded card gives only the no-back-image toast, and no flip happens.
		assertEquals(uploaded.getString(R.string.no_back_img), ShadowToast.getTextOfLatestToast());
		uploaded.finish();

		Activity own = openCard(host, list, "湘菜馆会员卡");
		CoverFlow cf = (CoverFlow) own.findViewById(R.id.vip_gallery);
		tapCard(own);
		// After the flip, the selected gallery item's image view is tagged with a string
		// containing "backBit". The test waits up to 10 s for that tag.
		assertTrue(host.runUntil(() -> String.valueOf(cf.getSelectedView().findViewById(R.id.image_view).getTag()).contains("backBit"), 10000));
	}

	/** The card's union module lists the merchants that take it. */
	@Test
	public void showsUnionPartners() {
		MyVipActivity list = openMyVip();
		Activity shown = shownCard(list, "湘菜馆会员卡");
		// The first click opens the union module, which shows the 联盟商家 entry clicked next.
		click(shown.getWindow().getDecorView(), "联盟");
		click(shown.getWindow().getDecorView(), "联盟商家");
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantUnionActivity, 5000));
		Activity union = host.top();
		assertTrue(host.runUntil(() -> texts(union.getWindow().getDecorView()).contains("书店"), 10000));
		assertTrue(texts(union.getWindow().getDecorView()).toString(), texts(union.getWindow().getDecorView()).contains("凭湘菜馆会员卡九折"));
		// The partner list is requested from the backend for the card's merchant, mcid 1.
		assertTrue(host.received("<query xmlns=\"dw:vip:union:relation\"><mcid>1</mcid>"));
		// 无电话那行（茶馆）的视图给有电话的书店复用：电话又显示
		MerchantUnionActivity partners = (MerchantUnionActivity) union;
		assertTrue(host.runUntil(() -> partners.adapter.getCount() == 2, 10000));
		// With a null convertView a new row is inflated. The tea-house row at position 1 has its
		// phone view hidden.
		View noPhone = partners.adapter.getView(1, null, new FrameLayout(partners));
		assertEquals(View.GONE, noPhone.findViewById(R.id.mer_tel).getVisibility());
		// Passing the hidden-phone view back for position 0 shows the adapter resets visibility on
		// every bind.
		assertEquals(View.VISIBLE, partners.adapter.getView(0, noPhone, new FrameLayout(partners)).findViewById(R.id.mer_tel).getVisibility());
	}

	/** With the phone located, partners stored without a place are listed too. */
	@Test
	public void locatedPhoneListsUnionPartnersWithoutPlace() {
		// The stub location reads its position from these properties. tearDown removes them.
		System.setProperty("stub.location.latitude", "22.54");
		System.setProperty("stub.location.longitude", "114.05");
		Activity shown = shownCard(openMyVip(), "湘菜馆会员卡");
		click(shown.getWindow().getDecorView(), "联盟");
		click(shown.getWindow().getDecorView(), "联盟商家");
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantUnionActivity, 5000));
		MerchantUnionActivity partners = (MerchantUnionActivity) host.top();
		// With a position known, the list still has two partners. Partners with no stored place
		// are kept instead of being filtered by distance.
		assertTrue(host.runUntil(() -> partners.adapter.getCount() == 2, 10000));
	}

	/** Taps the shown text that reads text below v. */
	static void click(View v, String text) {
		View found = find(v, text);
		if (found == null) {
			// The error lists every text under the view, so a failing click shows what the page
			// showed instead.
			throw new AssertionError("nothing reads " + text + " in " + texts(v));
		}
		found.performClick();
	}

	private void tapCard(Activity card) {
		CoverFlow cf = (CoverFlow) card.findViewById(R.id.vip_gallery);
		// A card can be tapped only once the gallery has a selected view. The click then uses that
		// view's own position and id.
		assertTrue(host.runUntil(() -> cf.getSelectedView() != null, 5000));
		cf.performItemClick(cf.getSelectedView(), cf.getSelectedItemPosition(), cf.getSelectedItemId());
		// Running the host for 100 ms lets the toast or the flip posted by the click take place
		// before the caller checks.
		host.run(100);
	}

	/** The new page of my card name. */
	static Activity openCard(AppHost host, MyVipActivity vip, String name) {
		// The previous top is remembered so an old card page still on top is not taken for the new
		// one.
		Activity before = host.top();
		MyVipTest.tapRow(vip.getListView(), name);
		assertTrue(host.runUntil(() -> host.top() instanceof UserVIPImageActivity && host.top() != before, 5000));
		return host.top();
	}

	/** My card's page, opened once, when it shows text (its own template's modules arrive after it opens). */
	static Activity openCard(AppHost host, MyVipActivity vip, String name, String text) {
		Activity card = openCard(host, vip, name);
		// This waits on the same page instance, not a fresh one, because the template's modules
		// fill in after the page opens.
		assertTrue(host.runUntil(() -> find(card.getWindow().getDecorView(), text) != null, 10000));
		return card;
	}

	private MyVipActivity openMyVip() {
		// This opens bob's my-cards list and waits for his four cards.
		return MyVipTest.openMyVip(host, "bob", 4);
	}
}
