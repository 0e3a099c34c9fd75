/*
 * Opens the merchant grid by broadcasting "merchant_tab" and checks its five tiles, their unread
 * count, their target screens, the exit prompt on back, and the offer to switch to the located
 * city. The host's backend pushes messages, and the app's own database helpers are used directly
 * to seed or read state. Location is stubbed with system properties, and BaiduMapUtil keeps the
 * result in static fields. tearDown clears both kinds of state, because they outlive the host and
 * would leak into the next test.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.CityUtil;
import com.cyraria.andriod.util.DWConstants;

/**
 * The merchant grid. Nothing in the app sends its action "merchant_tab": the tests send it as a tab radio would, and Main hosts the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantGripViewTest {
	static final String DEVICE = "860000000000231";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
		System.clearProperty("stub.location.address");
		// Static fields keep their values across tests in the same JVM, so they are reset along
		// with the stub properties.
		BaiduMapUtil.location = null;
		BaiduMapUtil.latLongString = null;
	}

	private MerchantGripViewActivity openGrid() {
		// Can be called again while the grid is already open; each broadcast brings the grid back
		// as the current screen.
		host.app.sendBroadcast(new Intent("merchant_tab"));
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantGripViewActivity, 5000));
		return (MerchantGripViewActivity) host.screen();
	}

	@Test
	public void gridTilesOpenTheFiveSections() {
		host.startAs("alice");
		// 会员卡审核通过的推送：会员卡格显示未读数
		Map<String, String> card = new LinkedHashMap<String, String>();
		card.put("uvid", "1");
		card.put("vid", "2");
		// Waits until alice is online so the pushed message can be delivered rather than refused;
		// pushMessage returns whether it was accepted.
		assertTrue(host.runUntil(() -> host.backend.isOnline("alice"), 5000));
		assertTrue(host.backend.pushMessage("alice", "admin", null, null, "auditPassVip", card));
		// Reads the app's message database directly. The wait below makes sure the unread record
		// for card "1" is stored before the grid reads counts.
		MessageServiceDBHelper unread = new MessageServiceDBHelper(host.app, "MessageServiceDBHelper", null,
				DWConstants.SQLite_VERSION);
		assertTrue(host.runUntil(() -> unread.count("alice", "1") == 1, 10000));
		MerchantGripViewActivity grid = openGrid();
		GridView view = grid.merchantGridview;
		// Tile 1 is the VIP card tile, which shows the one unread push; tile 0 has none.
		assertEquals("1", text(view.getAdapter().getView(1, null, view), R.id.countText));
		assertEquals("0", text(view.getAdapter().getView(0, null, view), R.id.countText));
		// texts and screens are parallel arrays: index i holds tile i's label and the screen it
		// opens.
		int[] texts = { R.string.discountpage, R.string.vip, R.string.merchant_pay_discount, R.string.special_discount,
				R.string.hongkong };
		Class<?>[] screens = { MyMerchantDiscountListActivity.class, MyVipActivity.class, PayDiscountTabBarActivity.class,
				SpecialDiscountActivity.class, HongKongActivity.class };
		assertEquals(5, view.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(host.app.getString(texts[i]), text(view.getAdapter().getView(i, null, view), R.id.ItemText));
		}
		// 打开页面时上报统计（类型8）
		assertTrue(host.runUntil(() -> host.received("dw:user:stats", "<type>8</type>"), 10000));
		for (int i = 0; i < 5; i++) {
			final Class<?> screen = screens[i];
			// Each tap leaves the grid, so it is opened again before the next tile is tapped.
			grid = openGrid();
			grid.merchantGridview.performItemClick(null, i, i);
			// 标签页的页面（PayDiscountTabBar）自己也托管当前子页：查整条当前页面链
			assertTrue(screen.getSimpleName(), host.runUntil(() -> host.onScreen(screen), 5000));
		}
	}

	@Test
	public void backOnGridAsksToExitAndCancelStays() {
		host.startAs("alice");
		MerchantGripViewActivity grid = openGrid();
		// Sends the back key straight to the grid's onKeyDown instead of through the window.
		grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(host.app.getString(R.string.exit_q), shadowOf(dialog).getMessage().toString());
		// Cancelling must leave the grid showing, still inside the main tab activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(200);
		assertTrue(host.screen() instanceof MerchantGripViewActivity);
		assertTrue(host.onScreen(MainPageTabActivity.class));
	}

	@Test
	public void locatedCityDifferentFromChosenOffersToSwitch() {
		// 已选城市深圳，定位在广州
		new SystemDBhelper(host.app, "SystemDBhelper", null, DWConstants.SQLite_VERSION).insertsys("深圳", "usercity",
				"city");
		// Location code reads these stubbed coordinates and address; the address lies in 广州 while
		// the chosen city is 深圳.
		System.setProperty("stub.location.latitude", "23.129");
		System.setProperty("stub.location.longitude", "113.264");
		System.setProperty("stub.location.address", "广东省广州市天河区体育西路1号");
		host.startAs("alice");
		// Waits until the located position has been stored before the grid opens, since the grid
		// compares cities when it is shown.
		assertTrue(host.runUntil(() -> BaiduMapUtil.location != null, 5000));
		// The expected prompt is the app name, the city_info string, the located city and the
		// ischangecity string, joined with no separators.
		String question = host.app.getString(R.string.app_name) + host.app.getString(R.string.city_info) + "广州"
				+ host.app.getString(R.string.ischangecity);

		// 否：城市不变
		Activity grid = openGrid();
		assertTrue(host.runUntil(() -> question.equals(AppHost.dialogText()), 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(500);
		// Declining leaves the stored chosen city as 深圳.
		assertEquals("深圳", CityUtil.selectCityValue(grid));

		// 是：切换到定位城市
		ShadowAlertDialog.reset();
		grid = openGrid();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals(question, AppHost.dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// grid is reassigned above, so the lambda needs this final copy.
		final Activity g = grid;
		// Accepting must update both the stored chosen city and the static CityUtil.city.
		assertTrue(host.runUntil(() -> "广州".equals(CityUtil.selectCityValue(g)) && "广州".equals(CityUtil.city), 5000));
	}
}
