/*
 * Tests the prize list reached from the main menu's "Mine" button, a prize's coupon page,
 * activating it, deleting it and giving it away. openPrizes remembers the current screen so it
 * waits for a new PrizeListActivity with the given number of rows, and rowOf turns a prize's
 * "info" text into a list position, shifted by one for the header row. Results are checked on
 * screen, in dialogs and toasts, and in the backend's delete and recommend items.
 * giveToFirstFriend and row come from PayDiscountTest.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.dialogText;
import static com.cyraria.andriod.AppHost.text;
import static com.cyraria.andriod.activity.PayDiscountTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.util.DWConstants;

/** My prizes from the "Mine" menu, a prize coupon, activating and giving it. */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {
	/**
	 * Device id handed to every host this class builds.
	 */
	static final String DEVICE = "860000000000063";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Main ▸ 我的 ▸ btn_3: a new prize list, once its rows have come. */
	private PrizeListActivity openPrizes(int rows) {
		// Keeping the previous screen stops the wait from passing on a prize list that was already
		// showing.
		Activity before = host.screen();
		MainTabsTest.menu(host.top(), R.id.radio_register, R.id.btn_3);
		assertTrue(host.runUntil(() -> host.screen() instanceof PrizeListActivity && host.screen() != before
				&& ((PrizeListActivity) host.screen()).discountMapList.size() == rows, 10000));
		return (PrizeListActivity) host.screen();
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// A short run after pressing the button lets the dialog's handler finish before the caller
		// checks.
		host.run(100);
	}

	private static int rowOf(PrizeListActivity list, String info) {
		for (int i = 0; i < list.discountMapList.size(); i++) {
			if (info.equals(list.discountMapList.get(i).get("info"))) {
				// Adds 1 because list position 0 is the header row; -1 means no prize has that
				// info.
				return i + 1;
			}
		}
		return -1;
	}

	/** alice's coupon page for 九折券, opened from her prize list. */
	private NearbyDiscountDetailViewActivity openCoupon() {
		PrizeListActivity list = openPrizes(2);
		int pos = rowOf(list, "九折券");
		list.getListView().performItemClick(row(list.getListView(), pos), pos, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof NearbyDiscountDetailViewActivity, 5000));
		return (NearbyDiscountDetailViewActivity) host.top();
	}

	@Test
	public void listMyPrizes() {
		host.startAs("alice");
		PrizeListActivity list = openPrizes(2);
		// The prize query starts at row 0 for uid 1.
		assertTrue(host.received("<query xmlns=\"dw:user:prize\"><uid>1</uid><startRow>0</startRow>"));
		int pos = rowOf(list, "九折券");
		assertTrue(pos > 0);
		assertEquals("九折券", text(row(list.getListView(), pos), R.id.info));
		// 再次打开：过期的奖品提示并删除
		openPrizes(2);
		// On the second opening a dialog names the account and the expired prize 免费甜品.
		String msg = dialogText();
		assertEquals(host.app.getString(R.string.discount_userprize_1) + "alice" + host.app.getString(R.string.discount_userprize_2)
				+ host.app.getString(R.string.discount_userprize_3) + "免费甜品," + host.app.getString(R.string.discount_userprize_4), msg);
		// The backend must receive a DeleteUserPrize delete with delid 3.
		assertTrue(host.runUntil(() -> host.backend.items("dw:user:delete:operate").stream()
				.anyMatch(d -> "DeleteUserPrize".equals(d.get("type")) && "3".equals(d.get("delid"))), 5000));
	}

	@Test
	public void noPrizesForNewGuest() {
		MainTabsTest.menu(host.startAsGuest(), R.id.radio_register, R.id.btn_3);
		assertTrue(host.runUntil(() -> host.screen() instanceof PrizeListActivity
				&& host.received("<query xmlns=\"dw:user:prize\">"), 10000));
		PrizeListActivity list = (PrizeListActivity) host.screen();
		assertTrue(host.runUntil(() -> host.app.getString(R.string.peize_no_discount)
				.equals(((TextView) list.getListView().getEmptyView()).getText().toString()), 5000));
	}

	@Test
	public void deleteMyPrize() {
		host.startAs("alice");
		PrizeListActivity list = openPrizes(2);
		// After tapping friend_add, tapping a row brings up a confirmation dialog that deletes the
		// prize.
		list.findViewById(R.id.friend_add).performClick();
		int pos = rowOf(list, "九折券");
		// 取消：无影响
		list.getListView().performItemClick(row(list.getListView(), pos), pos, 0);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.discountMapList.size());
		// 确定：服务器和本地都删除
		list.getListView().performItemClick(row(list.getListView(), pos), pos, 0);
		click(DialogInterface.BUTTON_POSITIVE);
		// The row leaves the list at once, while the backend delete with delid 2 is awaited after.
		assertEquals(1, list.discountMapList.size());
		assertEquals(-1, rowOf(list, "九折券"));
		assertTrue(host.runUntil(() -> host.backend.items("dw:user:delete:operate").stream()
				.anyMatch(d -> "DeleteUserPrize".equals(d.get("type")) && "2".equals(d.get("delid"))), 5000));
	}

	@Test
	public void viewAndActivateCoupon() {
		host.startAs("alice");
		NearbyDiscountDetailViewActivity page = openCoupon();
		assertEquals("九折券", text(page, R.id.title));
		// The card number text must include 800002.
		assertTrue(text(page, R.id.discount_card).contains("800002"));
		// The merchant name fills in asynchronously, so it is polled.
		assertTrue(host.runUntil(() -> "湘菜馆".equals(text(page, R.id.discount_name)), 5000));
		View activate = page.findViewById(R.id.discount_activation);
		// 激活：取消无影响
		activate.performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activate.isEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.discount_card_name).getVisibility());
		activate.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// Once activated, both the activate and deliver buttons are disabled and the card name
		// appears.
		assertFalse(activate.isEnabled());
		assertFalse(page.findViewById(R.id.discount_deliver).isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.discount_card_name).getVisibility());
		// 倒计时从24小时开始走（机器忙时可能已过了几秒）
		assertTrue(host.runUntil(() -> text(page, R.id.discount_card_time).startsWith("23:59:"), 5000));
	}

	@Test
	public void couponWithNoEndTime() {
		host.startAs("bob");
		// 免费甜品没有生效时间：打开不崩溃，可以激活，不显示截止时间
		PrizeListActivity list = openPrizes(1);
		int pos = rowOf(list, "免费甜品");
		list.getListView().performItemClick(row(list.getListView(), pos), pos, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof NearbyDiscountDetailViewActivity, 5000));
		Activity page = host.top();
		assertTrue(page.findViewById(R.id.discount_activation).isEnabled());
		// Without an end time the end-time view stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.discount_endtime).getVisibility());
	}

	@Test
	public void giveCouponToFriend() {
		host.startAs("alice");
		NearbyDiscountDetailViewActivity page = openCoupon();
		// 送给好友
		page.findViewById(R.id.discount_deliver).performClick();
		Map<String, String> sent = PayDiscountTest.giveToFirstFriend(host);
		// Type 8 marks a prize given to a friend; oid 2 is the prize and ouid 2 the friend.
		assertEquals("8", sent.get("type"));
		assertEquals("2", sent.get("oid"));
		assertEquals("2", sent.get("ouid"));
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(host.app.getString(R.string.discount_deliver_success)), 5000));
		// A count of 0 for upid 2 under this account shows the prize was removed locally.
		assertEquals(0, new UserPrizeDBHelper(host.app, "userPrizeDBHelper", null, DWConstants.SQLite_VERSION)
				.countUpid("2", "alice"));
	}

	@Test
	public void prizeDetail() {
		host.startAs("alice");
		// 奖品详情：参数和奖品列表给的一样
		Activity page = host.start(new Intent(host.app, PriseDetailViewActivity.class).putExtra("endtime", "2026-12-31")
				.putExtra("productname", "免费甜品").putExtra("discountimg", "http://dwserver.example/image/static/prize/p1.png")
				.putExtra("code", "123456").putExtra("mcdid", "1").putExtra("location", "湘菜馆").putExtra("image", "0755-10000001"));
		View v = page.getWindow().getDecorView();
		assertEquals("免费甜品", text(v, R.id.discount_name));
		assertEquals("2026-12-31", text(v, R.id.discount_endtime));
		assertEquals(host.app.getString(R.string.userprise_num) + "123456", text(v, R.id.userprise_num));
		assertEquals(host.app.getString(R.string.userprise_phone) + "0755-10000001", text(v, R.id.userprise_phone));
		// The picture from the discountimg address loads asynchronously.
		assertTrue(host.runUntil(() -> ((ImageView) page.findViewById(R.id.discount_img)).getDrawable() != null, 10000));
		// Opening the page sends a request carrying uid 1, type 1 and oid 1.
		assertTrue(host.runUntil(() -> host.received("<uid>1</uid><type>1</type><oid>1</oid>"), 5000));
	}

	@Test
	public void recommendedCoupon() {
		host.startAs("alice");
		// 好友推荐（类型8）打开：本地没有，从服务器获取
		host.start(new Intent(host.app, NearbyDiscountDetailViewActivity.class).putExtra("upid", "2").putExtra("type", "8"));
		Activity page = host.top();
		assertTrue(host.runUntil(() -> page.findViewById(R.id.discount_card) != null, 10000));
		assertEquals("九折券", text(page, R.id.title));
		// 获取失败：提示并关闭
		Activity missing = host.start(new Intent(host.app, NearbyDiscountDetailViewActivity.class).putExtra("upid", "99").putExtra("type", "8"));
		assertTrue(host.runUntil(() -> missing.isFinishing(), 10000));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.internet_error)));
	}
}
