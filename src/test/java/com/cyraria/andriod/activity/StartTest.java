package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;

/** A01-A03: the start from SplashActivity, for a new device, a returning member and no network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final String DEVICE = "860000000000001";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void newDeviceRegistersGuestAndReachesMainTabs() {
		host.startAsGuest();
		assertTrue(host.onScreen(MainPageTabActivity.class));
		assertTrue(host.screen() instanceof HotMerchantDiscountAcitivyt);
		// 游客账号以设备号注册并保存为当前用户
		assertNotNull(host.backend.account(DEVICE));
		assertEquals(DEVICE, new CurrentUserDBHelper(host.app, "currentUserDBHelper", null,
				DWConstants.SQLLite_VERSION).getCurrentUserName());
	}

	@Test
	public void returningMemberGoesStraightToMainTabs() {
		host.startAs("alice");
		assertTrue(host.onScreen(MainPageTabActivity.class));
		assertTrue(host.backend.isOnline("alice"));
		assertEquals(null, host.backend.account(DEVICE));
	}

	@Test
	public void noNetworkShowsDialog() {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		host.startAsGuest();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(host.app.getString(R.string.internet_error_net), shadowOf(dialog).getMessage().toString());
		assertEquals(null, host.backend.account(DEVICE));
	}
}
