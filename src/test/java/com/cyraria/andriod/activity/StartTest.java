/*
 * Tests what happens from SplashActivity onward. A new device swipes through the intro, registers
 * its device id as a guest and reaches the main tabs or city selection. A stored member logs
 * straight in, and a re-installed device logs back in to its existing guest account. No network
 * gives a dialog and then login, no server opens registration, and no answer leads to a timeout
 * dialog. swipeIntro is static so other tests can start a guest the same way.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.util.MyScrollLayout;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.cyraria.openfire.model.User;

/** The start from SplashActivity: intro, new device, returning member, re-install, no network, no server, no answer. */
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
				DWConstants.SQLite_VERSION).getCurrentUserName());
	}

	@Test
	public void returningMemberGoesStraightToMainTabs() {
		host.startAs("alice");
		assertTrue(host.onScreen(MainPageTabActivity.class));
		assertTrue(host.backend.isOnline("alice"));
		// A stored member creates no guest account for the device.
		assertEquals(null, host.backend.account(DEVICE));
	}

	@Test
	public void noNetworkShowsDialogThenLogin() {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the phone has no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		swipeIntro(host);
		assertTrue(host.runUntil(() -> host.app.getString(R.string.internet_error_net).equals(AppHost.dialogText()), 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The no-network dialog appears before any guest account is made.
		assertEquals(null, host.backend.account(DEVICE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
	}

	/** The intro pages; only a further swipe on the last page starts the guest login. */
	@Test
	public void introStartsGuestOnlyFromLastPage() {
		Activity splash = host.launch();
		MyScrollLayout pages = (MyScrollLayout) splash.findViewById(R.id.ScrollLayout);
		// Five pages give indices 0 to 4, so index 4 is the last page.
		assertEquals(5, pages.getChildCount());
		// 来回翻页、重复翻到同一页都不开始登录
		for (int page : new int[] { 1, 2, 2, 1, 3, 4 }) {
			pages.snapToScreen(page);
			host.run(50);
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(host.backend.account(DEVICE));
		// A second snap to index 4 while already on it is the further swipe that shows the loading
		// dialog.
		pages.snapToScreen(4);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(host.app.getString(R.string.londview), shadowOf(loading).getMessage().toString());
		// Allows up to 30 s for the guest registration and the move to UserCitySelectActivity.
		assertTrue(host.runUntil(() -> host.top() instanceof UserCitySelectActivity, 30000));
		assertNotNull(host.backend.account(DEVICE));
	}

	/** Without the "login" flag: the stored member picks a city before the main tabs. */
	@Test
	public void returningMemberWithoutLoginFlagChoosesCityFirst() {
		// Saves alice as the current user from her backend account, so the launch finds a stored
		// member.
		Map<String, String> account = host.backend.account("alice");
		User user = new User();
		user.setUid(Integer.valueOf(account.get("uid")));
		user.setUsername("alice");
		user.setName(account.get("name"));
		new CurrentUserDBHelper(host.app, "currentUserDBHelper", null, DWConstants.SQLite_VERSION)
				.saveCurrentUser(user, account.get("password"), "1");
		host.launch();
		assertTrue(host.runUntil(() -> host.top() instanceof UserCitySelectActivity, 10000));
		assertFalse(host.onScreen(MainPageTabActivity.class));
	}

	/** A re-installed device whose guest account exists (409) still logs in to it. */
	@Test
	public void reinstalledGuestLogsBackIn() {
		String reinstalled = "860000000000009";
		// The device id must be set before the guest start; the backend already has an account for
		// this id.
		host.deviceId = reinstalled;
		host.startAsGuest();
		assertTrue(host.onScreen(MainPageTabActivity.class));
		assertTrue(host.backend.isOnline(reinstalled));
		assertTrue(host.received("jabber:iq:register", reinstalled));
		// The stored uid is that of the existing account, not of a newly created one.
		assertEquals(31, new CurrentUserDBHelper(host.app, "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION).getCurrentUid());
	}

	/** The server cannot be reached: the registration screen opens. */
	@Test
	public void unreachableServerOpensRegistration() {
		host.backend.stop();
		swipeIntro(host);
		assertTrue(host.runUntil(() -> host.top() instanceof RegisterTabBarAcivity, 15000));
	}

	/** No answer within 40 s (a device without id sends nothing): retry dialog, Cancel goes to Login. */
	@Test
	public void guestStartWithoutAnswerTimesOut() {
		// With no device id, nothing is sent and no answer ever comes.
		host.deviceId = null;
		swipeIntro(host);
		String timeout = host.app.getString(R.string.internet_time_error_1);
		assertTrue(host.runUntil(() -> {
			// Each poll moves the main looper 41 s ahead, past the 40 s limit, so the timeout
			// fires without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
			return timeout.equals(AppHost.dialogText());
		}, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
		// Cancelling leaves no XMPP connection behind.
		assertNull(XMPPClient.connection);
	}

	/** A new device: the intro pages, swiped to the end (the last swipe starts the guest login). */
	static void swipeIntro(AppHost host) {
		MyScrollLayout pages = (MyScrollLayout) host.launch().findViewById(R.id.ScrollLayout);
		// Snaps to 1 through the child count, so the final step comes after the last page is
		// already shown, which starts the guest login.
		for (int i = 1; i <= pages.getChildCount(); i++) {
			pages.snapToScreen(i);
			host.run(50);
		}
	}
}
