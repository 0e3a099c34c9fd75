/*
 * Covers the kept-coupons list reached from Mine ▸ btn_1. keepFirstCoupon stores one favourite
 * through the detail screen's keep button, then returns to the tabs. The list therefore always
 * starts with exactly that coupon. Opening a row asks the server for the coupon's details, and in
 * edit mode a row click asks before deleting.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.AlertDialog;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;

/** The kept coupons list (Mine ▸ btn_1). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000304");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Home, the first hot poster, its first discount, "keep", back to the tabs. */
	private void keepFirstCoupon() {
		DiscountDetailTest.openCoupon(host, 0).findViewById(R.id.discount_deliver).performClick();
		// The back press plus 100 ms of looper time lets the tabs become top again, so that the
		// menu can be opened.
		host.top().onBackPressed();
		host.run(100);
	}

	private FavoritesDiscountActivity openFavorites() {
		MainTabsTest.menu(host.top(), R.id.radio_register, R.id.btn_1);
		assertTrue(host.runUntil(() -> host.screen() instanceof FavoritesDiscountActivity, 10000));
		return (FavoritesDiscountActivity) host.screen();
	}

	@Test
	public void listAndOpenKeptCoupons() {
		keepFirstCoupon();
		FavoritesDiscountActivity f = openFavorites();
		// One favourite gives one adapter row, whose "info" holds the coupon text.
		assertEquals(1, f.getListView().getAdapter().getCount());
		assertEquals("午餐八折", ((Map<?, ?>) f.getListView().getAdapter().getItem(0)).get("info"));
		f.getListView().performItemClick(null, 0, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof DiscountDetailViewActivity
				&& host.top().findViewById(R.id.discount_setView).isShown(), 10000));
		assertEquals(host.app.getString(R.string.couponsname) + "午餐八折", AppHost.text(host.top(), R.id.merchant_name));
		// Opening a kept coupon requests its details for uid 1 and mcdid 1.
		assertTrue(host.received("<query xmlns=\"dw:merchant:discount:details\"><uid>1</uid><mcdid>1</mcdid>"));
	}

	@Test
	public void removeKeptCoupon() {
		keepFirstCoupon();
		FavoritesDiscountActivity f = openFavorites();
		Button edit = (Button) f.findViewById(R.id.friend_add);
		// On this screen the friend_add button switches edit mode, and its label changes to
		// merchant_pay_delete2.
		edit.performClick();
		assertEquals(host.app.getString(R.string.merchant_pay_delete2), edit.getText().toString());
		// 否：保留
		f.getListView().performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The delete dialog's message is the coupon's own text.
		assertEquals("午餐八折", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertEquals(1, f.getListView().getAdapter().getCount());
		// 是：删除
		f.getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		// After the delete the adapter is empty, and the empty view shows pack_no_discount.
		assertEquals(0, f.getListView().getAdapter().getCount());
		assertEquals(host.app.getString(R.string.pack_no_discount), f.emptyView.getText().toString());
	}
}
