/*
 * Tests the settings list for a member and for a guest, and what its rows open. settings()
 * switches to the settings tab, and item() taps a row by its 1-based position. Member rows used: 2
 * change password, 5 discount alert, 7 tell a friend, 8 log out, 9 clear cache, 10 help, 12 about.
 * The guest list has 8 rows in a different order, so the same helper reaches other actions there.
 * Effects are checked on the backend, on the current-user database and on files under external
 * storage.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.setting.ChangePWDActivity;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.FileStreamUtil;

/** The settings menu (member and guest) and what its items open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String DEVICE = "860000000000021";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The settings tab. */
	static Activity settings(AppHost host) {
		((RadioButton) host.top().findViewById(R.id.radio_setting)).performClick();
		// Waits up to 5 s for UserSettingActivity to be the screen and fails the test otherwise.
		assertTrue(host.runUntil(() -> host.screen() instanceof UserSettingActivity, 5000));
		return host.screen();
	}

	/** Taps settings item n (from 1). */
	static void item(Activity settings, int n) {
		ListView list = (ListView) settings.findViewById(R.id.user_setting_gride1);
		// getView with a null convertView builds a fresh row view to pass as the clicked view;
		// position and id are both n - 1, so item(settings, 8) clicks position 7.
		list.performItemClick(list.getAdapter().getView(n - 1, null, list), n - 1, n - 1);
	}

	/**
	 * Resolves a string resource through the app context.
	 */
	private String text(int id) {
		return host.app.getString(id);
	}

	/**
	 * A new helper on every call, opened on the same "currentUserDBHelper" database the app uses,
	 * so each read reflects the current stored user.
	 */
	private CurrentUserDBHelper currentUser() {
		return new CurrentUserDBHelper(host.app, "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
	}

	@Test
	public void logOutClosesTheSessionAndOpensLogin() {
		host.startAs("alice");
		item(settings(host), 8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.logout_q), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logging out must both show LoginActivity and take alice offline on the backend; the
		// stored current user is then cleared.
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity && !host.backend.isOnline("alice"), 10000));
		assertNull(currentUser().getCurrentUserName());
	}

	@Test
	public void cancelledQuestionsChangeNothing() throws Exception {
		// External storage is marked mounted so the cache folder under it can be created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.startAs("alice");
		Activity settings = settings(host);
		// A file in .dwcache lets the test see whether the cache folder was emptied.
		File cached = new File(Environment.getExternalStorageDirectory(), ".dwcache/kept.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		item(settings, 8);
		// Declines the log-out question; the short run gives any wrongly started work time to show
		// before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(200);
		item(settings, 9);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(500);
		// After both cancels: still on settings, still online, same stored user, and the cached
		// file is still there.
		assertTrue(host.screen() instanceof UserSettingActivity);
		assertTrue(host.backend.isOnline("alice"));
		assertEquals("alice", currentUser().getCurrentUserName());
		assertTrue(cached.exists());
	}

	@Test
	public void changePasswordUpdatesTheAccount() {
		host.startAs("alice");
		item(settings(host), 2);
		assertTrue(host.runUntil(() -> host.screen() instanceof ChangePWDActivity, 5000));
		Activity screen = host.screen();
		((EditText) screen.findViewById(R.id.user_setting_old_pass)).setText("alice123");
		((EditText) screen.findViewById(R.id.user_setting_new_pass)).setText("secret99");
		((EditText) screen.findViewById(R.id.user_setting_cfm_pass)).setText("secret99");
		screen.findViewById(R.id.user_setting_button).performClick();
		// Waits up to 10 s for the success toast; only then are the backend password and the
		// locally stored password compared.
		assertTrue(host.runUntil(() -> text(R.string.user_setting_pass_message_success)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("secret99", host.backend.account("alice").get("password"));
		assertEquals("secret99", currentUser().getCurrentUserPwd());
	}

	@Test
	public void changePasswordRejectsBadInput() {
		host.startAs("alice");
		item(settings(host), 2);
		assertTrue(host.runUntil(() -> host.screen() instanceof ChangePWDActivity, 5000));
		Activity screen = host.screen();
		// Rows: a wrong old password, a 3-character new password, and a confirmation that differs.
		// Each click's toast is read right away with no wait.
		String[][] cases = { { "wrong", "secret99", "secret99", text(R.string.user_setting_cfm_same_old) },
				{ "alice123", "abc", "abc", text(R.string.user_setting_new_pass_hint) },
				{ "alice123", "secret99", "secret98", text(R.string.user_setting_pass_no_same) } };
		for (String[] c : cases) {
			((EditText) screen.findViewById(R.id.user_setting_old_pass)).setText(c[0]);
			((EditText) screen.findViewById(R.id.user_setting_new_pass)).setText(c[1]);
			((EditText) screen.findViewById(R.id.user_setting_cfm_pass)).setText(c[2]);
			screen.findViewById(R.id.user_setting_button).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Runs a while so that any request sent anyway would reach the backend before the password
		// is checked as unchanged.
		host.run(300);
		assertEquals("alice123", host.backend.account("alice").get("password"));
	}

	@Test
	public void discountAlertChoiceIsKept() {
		host.startAs("alice");
		Activity settings = settings(host);
		item(settings, 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.user_setting_discount_alert), shadowOf(dialog).getTitle().toString());
		// Position 0 is checked at first; clicking item 1 stores "1" under
		// USER_DISCOUNT_ALERT_METHOD, and reopening the dialog shows position 1 checked.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("1", FileStreamUtil.readValue("USER_DISCOUNT_ALERT_METHOD"));
		item(settings, 5);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.prompt_no), again.getListView().getAdapter().getItem(1).toString());
		assertEquals(1, again.getListView().getCheckedItemPosition());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.startAs("alice");
		Activity settings = settings(host);
		File cached = new File(Environment.getExternalStorageDirectory(), ".dwcache/old.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		item(settings, 9);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.clean_cache_q), shadowOf(dialog).getTitle().toString());
		// Confirming clears the cache; success comes as a second alert, read after a short run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.clean_cache_succeed), shadowOf(result).getMessage().toString());
		assertFalse(cached.exists());
	}

	@Test
	public void tellAFriendOpensTheSmsComposer() {
		host.startAs("alice");
		item(settings(host), 7);
		// getNextStartedActivity returns the intent the app started, so the composer's action,
		// data and body can be checked.
		Intent sms = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text(R.string.tell_friend_message), sms.getStringExtra("sms_body"));
	}

	@Test
	public void helpAndAboutOpen() {
		host.startAs("alice");
		Activity settings = settings(host);
		item(settings, 12);
		assertTrue(host.runUntil(() -> host.screen() instanceof AboutUSActivity, 5000));
		// Row 12 opens AboutUSActivity with the about title; row 10 then opens SwitchViewActivity,
		// whose page label begins with "1/".
		assertEquals(text(R.string.abooutus), AppHost.text(host.screen(), R.id.title));
		item(settings, 10);
		assertTrue(host.runUntil(() -> host.top() instanceof SwitchViewActivity, 5000));
		TextView page = (TextView) host.top().findViewById(R.id.switch_view_page);
		assertTrue(page.getText().toString().startsWith("1/"));
	}

	@Test
	public void guestMenuActsOnItsOwnRows() {
		// The guest menu has 8 rows beginning with member_login; rows 8, 3 and 4 here give tell a
		// friend, clear cache and help, which sit at 7, 9 and 10 for a member.
		host.startAsGuest();
		Activity settings = settings(host);
		ListView list = (ListView) settings.findViewById(R.id.user_setting_gride1);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(text(R.string.member_login), ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("user_setting_lable"));
		item(settings, 8);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(host.app).getNextStartedActivity().getAction());
		item(settings, 3);
		assertEquals(text(R.string.clean_cache_q), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		item(settings, 4);
		assertTrue(host.runUntil(() -> host.top() instanceof SwitchViewActivity, 5000));
	}
}
