/*
 * Tests SpecialDiscountDetailViewActivity when it is opened from the special discount list and
 * when it is opened from a recommendation with type "4". From the list, the test checks the shown
 * fields, the stats report and the intents started by the phone, address, image and recommend
 * taps. From a recommendation, the detail is fetched from the server. When the server has no such
 * discount, the screen closes with a toast.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** A special discount's detail, from the special discount list (Merch▸btn_3) and from a recommendation (type 4). */
@RunWith(RobolectricTestRunner.class)
public class SpecialDiscountDetailTest {
	static final String DEVICE = "860000000000131";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Taps a main tab's menu radio, then a button of the menu it pops up. */
	@Test
	public void specialDiscountRowOpensDetail() {
		// MainTabsTest.menu taps the merchant tab's menu radio and then btn_3 of the popup, which
		// opens the special discount list.
		MainTabsTest.menu(host.startAs("alice"), R.id.radio_merchant, R.id.btn_3);
		assertTrue(host.runUntil(() -> host.screen() instanceof SpecialDiscountActivity
				&& ((SpecialDiscountActivity) host.screen()).mapList.size() == 1, 10000));
		ListView lv = ((SpecialDiscountActivity) host.screen()).getListView();
		// Position 1, because row 0 of the list is the pull-to-refresh header; the row view is not
		// needed for the click.
		lv.performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof SpecialDiscountDetailViewActivity, 5000));
		Activity d = host.top();
		assertEquals("湘菜馆", text(d, R.id.ss_discount_title));
		assertEquals("招牌菜特价", text(d, R.id.s_discount_title));
		assertEquals("剁椒鱼头特价38元", text(d, R.id.s_discount_info));
		assertEquals(host.app.getString(R.string.end_time) + "2027-12-31", text(d, R.id.s_discount_endtime));
		assertEquals(host.app.getString(R.string.userinfo_address) + "深圳福田区深南大道1号", text(d, R.id.s_discount_address));
		assertEquals("0755-10000001", text(d, R.id.s_discount_telephone));
		// 统计：类型5，对象为特惠ID
		assertTrue(host.runUntil(() -> host.received("dw:user:stats", "<type>5</type>", "<oid>1</oid>"), 10000));

		d.findViewById(R.id.s_discount_telephone).performClick();
		// The phone tap starts a dial intent, not a call, with the number shown.
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0755-10000001"), dial.getData());

		d.findViewById(R.id.s_discount_address).performClick();
		Intent map = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("福田", map.getStringExtra("addressname"));
		assertEquals(22.546, map.getDoubleExtra("latitude", 0), 1e-9);

		// 图片下载后点击放大
		SpecialDiscountDetailViewActivity sd = (SpecialDiscountDetailViewActivity) d;
		// The zoom tap needs the downloaded image, so the test waits until the activity's cacheDir
		// exists before tapping.
		assertTrue(host.runUntil(() -> sd.cacheDir != null && sd.cacheDir.exists(), 10000));
		d.findViewById(R.id.s_discount_img).performClick();
		Intent zoom = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom intent's path must name an existing file.
		assertTrue(new java.io.File(zoom.getStringExtra("path")).isFile());

		d.findViewById(R.id.recommend).performClick();
		Intent share = shadowOf(host.app).getNextStartedActivity();
		assertEquals(PartakeActivity.class.getName(), share.getComponent().getClassName());
		// Recommending opens PartakeActivity with type "4" and the discount title as merchantinfo.
		assertEquals("4", share.getStringExtra("type"));
		assertEquals("招牌菜特价", share.getStringExtra("merchantinfo"));
	}

	@Test
	public void recommendedSpecialIsFetchedOrClosesWhenMissing() {
		host.startAs("alice");
		// 推荐列表（类型4）打开未缓存的特惠：先向服务器取详情
		Activity d = host.start(new Intent(host.app, SpecialDiscountDetailViewActivity.class)
				.putExtra("sdid", "1").putExtra("type", "4"));
		assertTrue(host.runUntil(() -> "招牌菜特价".equals(text(d, R.id.s_discount_title)), 10000));
		assertTrue(host.received("dw:merchant:special:details", "<sid>1</sid>"));

		// 服务器没有该特惠：提示并关闭
		Activity missing = host.start(new Intent(host.app, SpecialDiscountDetailViewActivity.class)
				.putExtra("sdid", "99").putExtra("type", "4"));
		// sdid "99" has no discount on the server, so the activity finishes and shows
		// internet_error.
		assertTrue(host.runUntil(missing::isFinishing, 10000));
		assertEquals(host.app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
	}
}
