/*
 * Robolectric tests for the hot discounts gallery on alice's home tab. hot() logs in and waits for
 * five posters, and the other tests reuse it. The tests check that a poster's image replaces its
 * placeholder, that the first-page query is sent, that tapping a poster opens its merchant, that
 * back asks before exiting, and that the gallery screen shows the network error when offline.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;

/** The hot discounts gallery on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HotDiscountTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000301");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** alice's home, once its five hot posters show. */
	static HotMerchantDiscountAcitivyt hot(AppHost host) {
		// hot() is static so other test classes can reach the home screen the same way. It allows
		// 20000 ms, because galleryFlow stays null until the posters load.
		host.startAs("alice");
		assertTrue(host.runUntil(() -> host.screen() instanceof HotMerchantDiscountAcitivyt
				&& ((HotMerchantDiscountAcitivyt) host.screen()).galleryFlow != null
				&& ((HotMerchantDiscountAcitivyt) host.screen()).galleryFlow.getCount() == 5, 20000));
		return (HotMerchantDiscountAcitivyt) host.screen();
	}

	@Test
	public void homeShowsHotDiscountPosters() {
		HotMerchantDiscountAcitivyt hot = hot(host);
		assertEquals(5, hot.galleryFlow.getAdapter().getCount());
		// 海报图片从服务器取到（16x16），不再是加载中的占位图
		HotImageView poster = (HotImageView) hot.galleryFlow.getAdapter().getView(0, null, hot.galleryFlow);
		// getView builds a fresh poster for item 0. Its image loads later, so the test polls until
		// the reflected bitmap is 16 pixels wide.
		assertTrue(host.runUntil(() -> poster.bitmapWithReflection != null
				&& poster.bitmapWithReflection.getWidth() == 16, 10000));
		// The hot-discount query carries only the row range 0 to 9 and no user id.
		assertTrue(host.received("<query xmlns=\"dw:merchant:hot:discount\"><startRow>0</startRow><endRow>9</endRow></query>"));
	}

	@Test
	public void tapPosterOpensItsMerchant() {
		HotMerchantDiscountAcitivyt hot = hot(host);
		// Tapping position 1 on the selected poster opens the merchant with mcid "2". That
		// merchant's title loads later as 书店.
		hot.galleryFlow.performItemClick(hot.galleryFlow.getSelectedView(), 1, 1);
		assertTrue(host.runUntil(() -> host.screen() instanceof NearbyDiscountActivity, 10000));
		NearbyDiscountActivity merchant = (NearbyDiscountActivity) host.screen();
		assertEquals("2", merchant.getIntent().getStringExtra("mcid"));
		assertTrue(host.runUntil(() -> "书店".equals(merchant.textTitle.getText().toString()), 10000));
	}

	@Test
	public void backAsksToExit() {
		HotMerchantDiscountAcitivyt hot = hot(host);
		// Only an ACTION_DOWN back key is sent. That alone raises the exit_q dialog.
		hot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.exit_q), shadowOf(dialog).getMessage().toString());
		// 取消：留在首页
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The 200 ms run gives any pending finish time to happen before the test checks the screen
		// is still open.
		host.run(200);
		assertTrue(host.screen() instanceof HotMerchantDiscountAcitivyt);
		assertTrue(!host.top().isFinishing());
	}

	/** With no posters stored and no network, the poster page shows the error where it showed loading. */
	@Test
	public void galleryWithoutPostersShowsTheError() {
		// The host is fresh, so no posters are stored, and the network is switched off before the
		// gallery starts. The text is read right after start without waiting, so the error is set
		// while the activity is created.
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity gallery = host.start(new Intent(host.app, Gallery3DActivity.class));
		assertEquals(host.app.getString(R.string.internet_error), AppHost.text(gallery, R.id.more_address));
	}
}
