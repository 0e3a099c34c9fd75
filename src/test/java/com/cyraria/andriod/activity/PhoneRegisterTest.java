/*
 * Robolectric tests for phone sign-up, starting from the login screen's registration tabs. The
 * helpers chain the steps: open the phone tab, request a code, confirm it from the backend's SMS
 * record, then set a password. The tests check number validation, including a number already
 * registered and a server that is down, code validation, password rules, and that a valid password
 * creates the account and logs it in.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** Phone sign-up from the registration screen's phone tab: SMS code, confirm it, set the password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {
	static final String DEVICE = "860000000000004";
	/**
	 * The number used for the successful sign-up.
	 */
	static final String PHONE = "13900000001";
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
	public void phoneNumberGetsSmsCode() {
		// The helper returns the top activity. For a valid number, that is the verification step
		// showing the number.
		Activity verification = requestCode(openPhoneRegister(), PHONE);
		assertTrue(verification instanceof PhoneRegisterVerificationActivity);
		assertEquals(PHONE, text(verification, R.id.phone_register_verification_text));
		assertNotNull(host.backend.smsCode(PHONE));
	}

	@Test
	public void phoneNumberChecks() {
		Activity phone = openPhoneRegister();
		// A five-digit number gets cellphone_null on the phone tab.
		requestCode(phone, "12345");
		assertEquals(host.app.getString(R.string.cellphone_null), text(phone, R.id.phone_register_error));
		// 已注册的号码：服务器回-2
		requestCode(phone, "13800000001");
		assertEquals(host.app.getString(R.string.cellphone_error_2), text(phone, R.id.phone_register_error));
		// 服务器连不上
		host.backend.stop();
		requestCode(phone, PHONE);
		assertEquals(host.app.getString(R.string.login_error) + host.app.getString(R.string.abooutus_tel),
				text(phone, R.id.phone_register_error));
		assertTrue(host.top() instanceof RegisterTabBarAcivity);
	}

	@Test
	public void smsCodeConfirmOpensPasswordStep() {
		Activity verification = requestCode(openPhoneRegister(), PHONE);
		String code = host.backend.smsCode(PHONE);
		// Each error is read right after the click without waiting. An empty code gives one
		// message, and the real code with a "0" added gives the other.
		confirm(verification, "");
		assertEquals(host.app.getString(R.string.register_phone_vefister_null), text(verification, R.id.phone_register_verification_error));
		confirm(verification, code + "0");
		assertEquals(host.app.getString(R.string.register_phone_vefister_error), text(verification, R.id.phone_register_verification_error));
		confirm(verification, code);
		assertTrue(host.runUntil(() -> host.top() instanceof PhoneRegisterEndActivty, 5000));
	}

	@Test
	public void phoneAccountCreatedAndLoggedIn() {
		Activity end = passwordStep();
		// The matching password gets through. The backend then stores it with the phone number as
		// the account's mobile.
		setPassword(end, "dave1234", "dave1234");
		assertTrue(RegisterTest.reachesMainAs(host, PHONE));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.register_secussful)));
		assertEquals("dave1234", host.backend.account(PHONE).get("password"));
		assertEquals(PHONE, host.backend.account(PHONE).get("mobile"));
	}

	@Test
	public void phonePasswordChecks() {
		Activity end = passwordStep();
		// A 17-character password, used to trigger password_max_length.
		String long17 = "abcdefghijklmnopq";
		Object[][] cases = {
				{ "", "", R.string.pwd_required },
				{ "abc12", "abc12", R.string.password_min_length },
				{ long17, long17, R.string.password_max_length },
				{ "dave1234", "dave1235", R.string.password_not_same } };
		for (Object[] c : cases) {
			// Each case shows its own dialog. Dismissing it before the next case makes
			// getLatestAlertDialog return the new one.
			setPassword(end, (String) c[0], (String) c[1]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(host.app.getString((Integer) c[2]), String.valueOf(shadowOf(dialog).getMessage()));
			dialog.dismiss();
		}
		host.run(200);
		// After 200 ms no account exists, so none of the rejected cases reached the server.
		assertEquals(null, host.backend.account(PHONE));
	}

	private Activity openPhoneRegister() {
		// friend_add on the login screen opens the registration tabs, and register_button1 selects
		// the phone tab. The runUntil results are not asserted here.
		Activity login = host.start(new Intent(host.app, LoginActivity.class));
		login.findViewById(R.id.friend_add).performClick();
		host.runUntil(() -> host.top() instanceof RegisterTabBarAcivity, 5000);
		host.top().findViewById(R.id.register_button1).performClick();
		host.runUntil(() -> host.screen() instanceof PhoneRegisterActivity, 5000);
		return host.screen();
	}

	private Activity requestCode(Activity phone, String number) {
		((TextView) phone.findViewById(R.id.phone_register_edit_text)).setText(number);
		// The top activity is saved so the wait can tell a move to the next step apart from an
		// error shown in place.
		Activity before = host.top();
		phone.findViewById(R.id.phone_register_btn_next).performClick();
		// 请求在自己的线程里：等到出错提示或下一页
		host.runUntil(() -> host.top() != before || phone.findViewById(R.id.phone_register_error).getVisibility() == View.VISIBLE, 5000);
		// This returns the verification activity on success, or the unchanged top when an error is
		// shown.
		return host.top();
	}

	private void confirm(Activity verification, String code) {
		((TextView) verification.findViewById(R.id.phone_register_verification_editText)).setText(code);
		// The click is not followed by any wait, and callers read the result immediately.
		verification.findViewById(R.id.phone_register_verification_submit).performClick();
	}

	private Activity passwordStep() {
		Activity verification = requestCode(openPhoneRegister(), PHONE);
		// The code is read from the backend's SMS record for PHONE.
		confirm(verification, host.backend.smsCode(PHONE));
		host.runUntil(() -> host.top() instanceof PhoneRegisterEndActivty, 5000);
		return host.top();
	}

	private void setPassword(Activity end, String password, String confirm) {
		((TextView) end.findViewById(R.id.phone_register_end_password)).setText(password);
		((TextView) end.findViewById(R.id.password_confirm)).setText(confirm);
		// Both boxes are set before submitting, so the confirm box is checked on every call.
		end.findViewById(R.id.phone_register_end_submit).performClick();
	}
}
