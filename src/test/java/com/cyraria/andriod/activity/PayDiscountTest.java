/*
 * Robolectric tests for pay discounts. The screens are reached through push notification 8, which
 * opens a tab bar with the merchants' discounts and, on the second tab, alice's paid ones. Helpers
 * push the message and start the notification's saved intent, build list rows through the adapter,
 * and give a discount to the first friend while returning the recommendation the server stored.
 * The tests cover listing, paging after an offline "more", detail pages, deleting, giving, opening
 * a recommended discount, and whether computing an end time leaves the stored date unchanged.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.MerchantPayDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPayDiscountDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.MerchantPayDiscount;
import com.cyraria.openfire.model.UserPayDiscount;

/** The pay-discount tabs (opened by push 8), a discount's page, my paid discounts. */
@RunWith(RobolectricTestRunner.class)
public class PayDiscountTest {
	/**
	 * The device id passed to every host in this class.
	 */
	static final String DEVICE = "860000000000061";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** alice gets push 8 and taps its notification: the pay-discount tabs open. */
	private PayDiscountTabBarActivity openFromPush() {
		// pushMessage is retried inside runUntil until it succeeds, so it waits for alice's
		// session. The test then waits for notification id 8.
		host.startAs("alice");
		assertTrue(host.runUntil(() -> host.backend.pushMessage("alice", "admin", "normal", "新折扣券",
				"userPayDiscount", null), 10000));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.runUntil(() -> shadowOf(nm).getNotification(8) != null, 10000));
		Notification n = shadowOf(nm).getNotification(8);
		// The notification's saved intent is started directly, rather than sending its
		// PendingIntent.
		return (PayDiscountTabBarActivity) host.start(shadowOf(n.contentIntent).getSavedIntent());
	}

	/** The row the list shows at this position (the pull-to-refresh header is row 0). */
	static View row(ListView lv, int position) {
		// Each call builds a new view from the adapter for the given position, whether or not that
		// row is on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** My paid discounts, the tabs' second tab, once its one row has come. */
	private UserPayDiscountActivity mine(PayDiscountTabBarActivity tabs) {
		// tab_button1 is the second tab. The helper waits until exactly one paid discount has
		// loaded.
		tabs.findViewById(R.id.tab_button1).performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof UserPayDiscountActivity
				&& ((UserPayDiscountActivity) host.screen()).mapList.size() == 1, 10000));
		return (UserPayDiscountActivity) host.screen();
	}

	/** Taps the first friend of the list a give button opened and confirms: the recommendation the server then holds. */
	static Map<String, String> giveToFirstFriend(AppHost host) {
		// Row 1 is the first friend, because row 0 is the list header.
		assertTrue(host.runUntil(() -> host.screen() instanceof UserRostersActivity
				&& ((UserRostersActivity) host.screen()).mapList.size() > 0, 10000));
		ListView friends = ((UserRostersActivity) host.screen()).getListView();
		friends.performItemClick(row(friends, 1), 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		// 种子数据里已有一条推荐：等新的一条
		int before = host.backend.items("dw:user:recommend").size();
		// The count is read before confirming, so the returned item is the first one added. For
		// example, one seeded item makes before 1, and the helper returns get(1).
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.backend.items("dw:user:recommend").size() > before, 10000));
		return host.backend.items("dw:user:recommend").get(before);
	}

	@Test
	public void listAndViewPayDiscounts() {
		openFromPush();
		// 商家折扣券列表
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantPayDiscountActivity
				&& ((MerchantPayDiscountActivity) host.screen()).mapList.size() == 1, 10000));
		MerchantPayDiscountActivity list = (MerchantPayDiscountActivity) host.screen();
		// Two fragments are checked: the namespace and the first page's row range.
		assertTrue(host.received("xmlns=\"dw:merchant:pay:discount\"", "<startRow>0</startRow><endRow>9</endRow>"));
		ListView lv = list.getListView();
		assertEquals("50元代金券", text(row(lv, 1), R.id.porductname));
		// 点击一行：详情页
		lv.performItemClick(row(lv, 1), 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantPayDiscountImageActivity, 5000));
		Activity page = host.top();
		assertEquals("50元代金券", text(page, R.id.pay_discount_productname));
		// The price shows as 40.0 followed by the money string. Both the Alipay and UnionPay
		// buttons must be shown.
		assertEquals("40.0" + page.getString(R.string.money), text(page, R.id.pay_discount_price));
		assertEquals("书店", text(page, R.id.pay_discount_mname));
		assertTrue(page.findViewById(R.id.pay_discount_alipay).isShown());
		assertTrue(page.findViewById(R.id.pay_discount_uppay).isShown());
	}

	/** With a page stored, "more" offline sends nothing; back online it asks that next page, rows 10-19. */
	@Test
	public void moreAfterOfflineAsksTheSamePage() {
		// Ten stored discounts with pids 10 to 19 fill one page. That is why the next request asks
		// for startRow 10 and endRow 19.
		MerchantPayDiscountDBHelper stored = new MerchantPayDiscountDBHelper(host.app, "merchantPayDiscountDBHelper", null, DWConstants.SQLite_VERSION);
		for (int n = 10; n < 20; n++) {
			MerchantPayDiscount d = new MerchantPayDiscount();
			d.setPid(n);
			stored.save(d);
		}
		openFromPush();
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantPayDiscountActivity, 10000));
		Object list = ((MerchantPayDiscountActivity) host.screen()).getListView();
		// 首次载入还在刷新时，点"更多"不起作用
		assertTrue(host.runUntil(() -> (int) ReflectionHelpers.getField(list, "mRefreshState") != 4, 10000));
		// mFootView is the list's private "more" footer, also read by reflection.
		View more = (View) ReflectionHelpers.getField(list, "mFootView");
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// While offline, the click only toasts internet_error, and nothing is requested.
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick();
		assertEquals(host.app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		more.performClick();
		// With the network restored, the same click asks for the page that failed.
		assertTrue(host.runUntil(() -> host.received("xmlns=\"dw:merchant:pay:discount\"", "<startRow>10</startRow><endRow>19</endRow>"), 10000));
	}

	@Test
	public void myPaidDiscountShowsCode() {
		// 我的折扣券
		ListView lv = mine(openFromPush()).getListView();
		// alice is user 1 on the server, and the list query carries her uid.
		assertTrue(host.received("xmlns=\"dw:user:pay:discount\"", "<uid>1</uid>"));
		assertEquals("50元代金券", text(row(lv, 1), R.id.porductname));
		// 折扣码页面
		lv.performItemClick(row(lv, 1), 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof UserPayDiscountImageActivity, 5000));
		Activity page = host.top();
		String code = text(page, R.id.pay_password);
		// The code text must contain both the K and the P identifiers. The assertion message shows
		// the whole text if either is missing.
		assertTrue(code, code.contains("K0001") && code.contains("P0001"));
		assertEquals("书店", text(page, R.id.vip_vname));
		assertEquals("shop.example/book", text(page, R.id.textMcUrl));
		// 本地存的数量与服务器的一样
		assertEquals(Integer.valueOf(20), ((UserPayDiscountImageActivity) page).userPayDiscount.getQuantity());
		page.findViewById(R.id.vip_tel).performClick();
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-10000002", dial.getDataString());
		page.findViewById(R.id.textMcUrl).performClick();
		assertEquals("http://shop.example/book", shadowOf(host.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void deletePaidDiscount() {
		PayDiscountTabBarActivity tabs = openFromPush();
		UserPayDiscountActivity mine = mine(tabs);
		// 删除模式：取消无影响，确定后删除
		tabs.findViewById(R.id.top_delete).performClick();
		// In delete mode the top button shows merchant_pay_delete2.
		assertEquals(tabs.getString(R.string.merchant_pay_delete2), text(tabs, R.id.top_delete));
		ListView lv = mine.getListView();
		lv.performItemClick(row(lv, 1), 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel sends nothing and keeps the row. The 200 ms run gives any stray request time to
		// appear.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(200);
		assertEquals(1, mine.mapList.size());
		assertFalse(host.received("xmlns=\"dw:user:delete:operate\""));
		lv.performItemClick(row(lv, 1), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.received("xmlns=\"dw:user:delete:operate\""), 5000));
		assertEquals(0, mine.mapList.size());
		// The last delete operation on the server names type UserPayDiscount and delid 1.
		List<Map<String, String>> deleted = host.backend.items("dw:user:delete:operate");
		assertEquals("UserPayDiscount", deleted.get(deleted.size() - 1).get("type"));
		assertEquals("1", deleted.get(deleted.size() - 1).get("delid"));
	}

	@Test
	public void givePaidDiscountToFriend() {
		ListView lv = mine(openFromPush()).getListView();
		lv.performItemClick(row(lv, 1), 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof UserPayDiscountImageActivity, 5000));
		// 转送给好友
		host.top().findViewById(R.id.user_vip_share).performClick();
		Map<String, String> sent = giveToFirstFriend(host);
		// A given paid discount is a type 7 recommendation with oid 1 and ouid 2.
		assertEquals("7", sent.get("type"));
		assertEquals("1", sent.get("oid"));
		assertEquals("2", sent.get("ouid"));
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(host.app.getString(R.string.discount_recommend_success)), 5000));
		// 本地撤下这张折扣券
		assertEquals(0, new UserPayDiscountDBHelper(host.app, "userPayDiscountDBHelper", null, DWConstants.SQLite_VERSION)
				.countMid("1"));
	}

	@Test
	public void recommendedPaidDiscountCode() {
		host.startAs("alice");
		// 好友推荐（类型7）打开：本地没有，从服务器获取
		Activity page = host.start(new Intent(host.app, UserPayDiscountImageActivity.class).putExtra("mid", "1").putExtra("type", "7"));
		// The code view may not exist until the details arrive, so the test waits for it to be
		// non-null.
		assertTrue(host.runUntil(() -> page.findViewById(R.id.pay_password) != null, 10000));
		assertTrue(host.received("xmlns=\"dw:user:pay:discount:details\""));
		assertTrue(text(page, R.id.pay_password).contains("K0001"));
		// 获取失败：提示并关闭
		Activity missing = host.start(new Intent(host.app, UserPayDiscountImageActivity.class).putExtra("mid", "9").putExtra("type", "7"));
		// mid 9 has no details on the server, so the screen finishes and the internet_error toast
		// is shown.
		assertTrue(host.runUntil(() -> missing.isFinishing(), 10000));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.internet_error)));
	}

	/** An offer's end time, shown 12 hours on, leaves the offer's own date as it was. */
	@Test
	public void endTimeLeavesTheDate() {
		// Each end time is computed twice, and both results must match. The object's date must
		// also stay unchanged. If the method added its 12 hours to the stored Date, an 18:00 end
		// would move into the next day, and the second call would shift it again.
		MerchantPayDiscount offer = new MerchantPayDiscount();
		offer.setExpirationDate(new Date(2026 - 1900, 0, 31, 18, 0));
		assertEquals(MerchantPayDiscountDBHelper.getExpirationTime(offer), MerchantPayDiscountDBHelper.getExpirationTime(offer));
		assertEquals(new Date(2026 - 1900, 0, 31, 18, 0), offer.getExpirationDate());
		UserPayDiscount mine = new UserPayDiscount();
		// The same check for a user's own discount, through UserPayDiscountDBHelper.
		mine.setExpirationDate(new Date(2026 - 1900, 0, 31, 18, 0));
		assertEquals(UserPayDiscountDBHelper.getExpirationTime(mine), UserPayDiscountDBHelper.getExpirationTime(mine));
		assertEquals(new Date(2026 - 1900, 0, 31, 18, 0), mine.getExpirationDate());
	}
}
