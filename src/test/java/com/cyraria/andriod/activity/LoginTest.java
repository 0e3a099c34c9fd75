/*
 * Robolectric tests for the login screen: account, mobile and mail login, input checks, QQ and
 * Sina Weibo sign-in driven by system-property stubs, the forgotten-password link and the exit
 * prompt. openLogin starts LoginActivity directly, and login picks a mode button, fills the name
 * and password fields and presses the login button. Successful logins are confirmed through
 * RegisterTest.reachesMainAs and the requests the backend received; the third-party sign-ins also
 * check the account created and the id kept in shared preferences.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** The login screen: account, mobile, mail, QQ, Sina Weibo, forgotten password, exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static final String DEVICE = "860000000000002";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
		// The stub properties are JVM-wide, so they are cleared here to keep one test's QQ or
		// Weibo id out of later tests.
		System.clearProperty("stub.qq.openid");
		System.clearProperty("stub.weibo.uid");
	}

	@Test
	public void accountLoginOpensMainTabs() {
		login(openLogin(), R.id.login_account, "alice", "alice123");
		assertTrue(RegisterTest.reachesMainAs(host, "alice"));
		assertTrue(host.backend.isOnline("alice"));
		// Account login goes out as jabber:iq:auth, while mobile and mail logins use
		// dw:user:ext:auth.
		assertTrue(host.received("jabber:iq:auth", "android_androidplat_2.1"));
		assertTrue(host.received("dw:user:profile", "<username>alice</username>"));
	}

	@Test
	public void accountLoginRejectsBadInput() {
		Activity login = openLogin();
		// toastAfter yields the latest toast text after running the action; the literal name
		// "null" and a name with a space get the same message as a wrong password.
		assertEquals(text(R.string.login_name_null), host.toastAfter(() -> login(login, R.id.login_account, "", "x")));
		assertEquals(text(R.string.login_pass_null), host.toastAfter(() -> login(login, R.id.login_account, "alice", "")));
		assertEquals(text(R.string.please_username_pwd_true), host.toastAfter(() -> login(login, R.id.login_account, "null", "x")));
		assertEquals(text(R.string.please_username_pwd_true), host.toastAfter(() -> login(login, R.id.login_account, "al ice", "x")));
		// 密码错误：服务器回401
		assertEquals(text(R.string.please_username_pwd_true), host.toastAfter(() -> login(login, R.id.login_account, "alice", "wrong1")));
		assertTrue(host.received("jabber:iq:auth", "alice"));
		// A rejected password leaves alice offline on the backend.
		assertFalse(host.backend.isOnline("alice"));
		// 手机号登录密码错误：dw:user:ext:auth回401
		assertEquals(text(R.string.please_username_pwd_true), host.toastAfter(() -> login(login, R.id.login_phone, "13800000001", "wrong1")));
		assertTrue(host.received("dw:user:ext:auth", "<mobile>13800000001</mobile>"));
		assertFalse(host.onScreen(MainPageTabActivity.class));
		// 没有网络：提示并打开无线设置
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network simulates no connection; this step comes last because the
		// network is not restored in this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		login(login, R.id.login_account, "alice", "alice123");
		assertEquals(text(R.string.internet_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
	}

	@Test
	public void mobileLoginOpensMainTabs() {
		login(openLogin(), R.id.login_phone, "13800000001", "alice123");
		assertTrue(RegisterTest.reachesMainAs(host, "alice"));
		assertTrue(host.received("dw:user:ext:auth", "<mobile>13800000001</mobile>"));
		assertTrue(host.received("dw:user:profile", "<mobile>13800000001</mobile>"));
	}

	@Test
	public void mailLoginOpensMainTabs() {
		login(openLogin(), R.id.login_email, "alice@mail.example", "alice123");
		assertTrue(RegisterTest.reachesMainAs(host, "alice"));
		assertTrue(host.received("dw:user:ext:auth", "<mail>alice@mail.example</mail>"));
		assertTrue(host.received("dw:user:profile", "<mail>alice@mail.example</mail>"));
	}

	@Test
	public void qqSignInCreatesAccountAndLogsIn() {
		System.setProperty("stub.qq.openid", "qq1001");
		// R.id.login is the QQ button; open id qq1001 becomes account qq_qq1001 with password
		// qq_qq1001p, and the id is kept in the "qqweibo" preferences under mOpenId.
		openLogin().findViewById(R.id.login).performClick();
		assertTrue(RegisterTest.reachesMainAs(host, "qq_qq1001"));
		assertEquals("qq_qq1001p", host.backend.account("qq_qq1001").get("password"));
		assertEquals("qq1001", host.app.getSharedPreferences("qqweibo", 0).getString("mOpenId", null));
	}

	@Test
	public void qqSignInReusesStoredOpenId() {
		host.app.getSharedPreferences("qqweibo", 0).edit().putString("mOpenId", "qq1002").commit();
		openLogin().findViewById(R.id.login).performClick();
		// With an open id already stored, no other activity is started before signing in.
		assertNull(shadowOf(host.app).peekNextStartedActivity());
		assertTrue(RegisterTest.reachesMainAs(host, "qq_qq1002"));
		assertEquals("qq_qq1002p", host.backend.account("qq_qq1002").get("password"));
	}

	@Test
	public void qqSignInWithServerDownShowsTimeout() {
		host.app.getSharedPreferences("qqweibo", 0).edit().putString("mOpenId", "qq1003").commit();
		// With the backend stopped, QQ sign-in ends in a dialog showing internet_time_error.
		host.backend.stop();
		openLogin().findViewById(R.id.login).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.internet_time_error), String.valueOf(shadowOf(dialog).getMessage()));
	}

	@Test
	public void sinaSignInCreatesAccountAndLogsIn() {
		System.setProperty("stub.weibo.uid", "5001");
		// Weibo accounts use the "xl_" prefix: uid 5001 becomes xl_5001 with password xl_5001p,
		// and the uid is kept in the "sinaWeibo" preferences.
		openLogin().findViewById(R.id.login_sina_wb).performClick();
		assertTrue(RegisterTest.reachesMainAs(host, "xl_5001"));
		assertEquals("xl_5001p", host.backend.account("xl_5001").get("password"));
		assertEquals("5001", host.app.getSharedPreferences("sinaWeibo", 0).getString("uid", null));
	}

	@Test
	public void forgotPasswordOpensBrowser() {
		openLogin().findViewById(R.id.forget_pwd).performClick();
		Intent browser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.coupon-portal.example/signupforgetpwdfrom", browser.getDataString());
	}

	@Test
	public void backAsksBeforeExitAndCancelStays() {
		Activity login = openLogin();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.exit_q), String.valueOf(shadowOf(dialog).getMessage()));
		// 确定会结束进程（System.exit），这里只走取消
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After 100 ms the dialog must be closed, the login screen not finishing and no stats
		// request sent.
		host.run(100);
		assertFalse(dialog.isShowing());
		assertFalse(login.isFinishing());
		assertFalse(host.received("dw:user:stats"));
	}

	private Activity openLogin() {
		// No startAs precedes this, so the screen opens without a logged-in user.
		return host.start(new Intent(host.app, LoginActivity.class));
	}

	private void login(Activity login, int mode, String name, String password) {
		// The mode button is pressed before the fields are filled, and the login button last.
		login.findViewById(mode).performClick();
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	private String text(int id) {
		return host.app.getString(id);
	}
}
