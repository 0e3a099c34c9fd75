/*
 * Tests RegisterActivity, which is opened from LoginActivity's friend_add button. A valid form
 * logs straight into the main tabs and creates the backend account. Each invalid form is rejected
 * with an alert before anything reaches the backend, and a server rejection or a lost server ends
 * in a toast. reachesMainAs is static so other tests can wait for a finished login the same way.
 * It checks the screen, the stored user and the XMPP authentication together, because the main
 * tabs can show before authentication completes.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.XMPPConnections;
import com.cyraria.andriod.xmpp.XMPPClient;

/** Register an account from the login screen's register button. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	static final String DEVICE = "860000000000003";
	AppHost host;
	/**
	 * The LoginActivity that openRegister started; the return check compares against it to prove a
	 * new login screen is on top.
	 */
	Activity login;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void accountRegistrationLogsIn() {
		Activity register = openRegister();
		fill(register, "carol01", "carol123", "carol123");
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(reachesMainAs(host, "carol01"));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.register_secussful)));
		// The backend stores the typed password, and the account's name equals its username.
		assertEquals("carol123", host.backend.account("carol01").get("password"));
		assertEquals("carol01", host.backend.account("carol01").get("name"));
	}

	@Test
	public void registrationChecksInputAndServerReply() {
		Activity register = openRegister();
		String long17 = "abcdefghijklmnopq";
		// Each row holds username, password, confirmation and the expected message id. Each row
		// breaks only one rule once the earlier checks pass: "abc12" has 5 characters and long17
		// has 17.
		Object[][] cases = {
				{ "", "", "", R.string.username_and_pwd_required },
				{ "用户abcdef", "abc123", "abc123", R.string.username_not_chinese },
				{ "abc12", "abc123", "abc123", R.string.username_min_length },
				{ long17, "abc123", "abc123", R.string.username_max_length },
				{ "carol01", "abc12", "abc12", R.string.password_min_length },
				{ "carol01", long17, long17, R.string.password_max_length },
				{ "carol01", "abc123", "abc124", R.string.password_not_same } };
		for (Object[] c : cases) {
			fill(register, (String) c[0], (String) c[1], (String) c[2]);
			register.findViewById(R.id.btn_register).performClick();
			// The alert is dismissed after its message is read so that the next round's alert is a
			// fresh one.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(host.app.getString((Integer) c[3]), String.valueOf(shadowOf(dialog).getMessage()));
			dialog.dismiss();
		}
		// None of the rejected forms created an account on the backend.
		assertNull(host.backend.account("carol01"));
		// 用户名已存在：服务器回409
		fill(register, "860000000000009", "abc123", "abc123");
		register.findViewById(R.id.btn_register).performClick();
		String fail = host.app.getString(R.string.register_fail);
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(fail), 10000));
		assertFalse(host.onScreen(MainPageTabActivity.class));
		// 服务器连不上
		host.backend.stop();
		// Waits until the XMPP connection is gone, so the next submit takes the offline path and
		// not a leftover connection; the result is not asserted because the connection may already
		// be null.
		host.runUntil(() -> XMPPConnections.connection == null || !XMPPConnections.connection.isConnected(), 5000);
		fill(register, "carol01", "abc123", "abc123");
		register.findViewById(R.id.btn_register).performClick();
		String offline = host.app.getString(R.string.register_internet_error);
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(offline), 10000));
		// 返回登录
		register.findViewById(R.id.btn_register_return).performClick();
		// The top must be a LoginActivity other than the one saved in login, so returning opened a
		// new screen.
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity && host.top() != login, 5000));
	}

	/** From the registration screen: a returning Sina Weibo user (uid stored) signs in to the account. */
	@Test
	public void sinaSignInFromRegistrationForReturningUser() {
		// A uid stored in the "sinaWeibo" preferences marks a returning Weibo user; the account
		// reached is "xl_" followed by that uid.
		host.app.getSharedPreferences("sinaWeibo", 0).edit().putString("uid", "5002").commit();
		openRegister().findViewById(R.id.login_sina_wb).performClick();
		assertTrue(reachesMainAs(host, "xl_5002"));
		assertTrue(host.backend.isOnline("xl_5002"));
	}

	/**
	 * Starts LoginActivity, keeps it in login, taps friend_add, and returns whatever screen()
	 * shows after up to 5 s; the wait result is not asserted.
	 */
	private Activity openRegister() {
		login = host.start(new Intent(host.app, LoginActivity.class));
		login.findViewById(R.id.friend_add).performClick();
		host.runUntil(() -> host.screen() instanceof RegisterActivity, 5000);
		return host.screen();
	}

	private void fill(Activity register, String username, String password, String confirm) {
		((TextView) register.findViewById(R.id.username)).setText(username);
		((TextView) register.findViewById(R.id.password)).setText(password);
		((TextView) register.findViewById(R.id.password_confirm)).setText(confirm);
	}

	/** Runs until the main tabs show, logged in as username. */
	static boolean reachesMainAs(AppHost host, String username) {
		// Opened once; each poll calls getCurrentUserName again, so a user saved later in the wait
		// is still seen.
		CurrentUserDBHelper users = new CurrentUserDBHelper(host.app, "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		// 主页面在连接未认证时（手机号、邮箱登录）用jabber:iq:auth重新登录，等它完成
		return host.runUntil(() -> host.onScreen(MainPageTabActivity.class) && username.equals(users.getCurrentUserName())
				&& XMPPClient.connection != null && XMPPClient.connection.isAuthenticated(), 20000);
	}
}
