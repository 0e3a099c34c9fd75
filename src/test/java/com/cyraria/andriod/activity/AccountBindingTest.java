/*
 * Each test starts a fresh host as a returning member and opens the binding screen through
 * settings item 4. It then drives the screen's fields and buttons and checks three places: the
 * toast, what the backend received or stored, and the current user saved in the app's database.
 * Confirmation codes are read back from the backend's last binding request.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.setting.AccountBindingActivity;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.User;

/** Binding and unbinding a mobile and a mail, from settings item 4. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {
	static final String DEVICE = "860000000000023";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// A fresh host per test gives a clean database, static state and backend.
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		// Stops timers, connections and the backend so they don't carry into the next test.
		host.stop();
	}

	/** Settings item 4, then the binding screen's button. */
	private Activity open(String user, int button, Class<? extends Activity> screen) {
		host.startAs(user);
		SettingsTest.item(SettingsTest.settings(host), 4);
		assertTrue(host.runUntil(() -> host.screen() instanceof AccountBindingActivity, 5000));
		host.screen().findViewById(button).performClick();
		// The binding sub-screen starts as its own activity, so it is awaited as the top one
		// rather than as a tab child.
		assertTrue(host.runUntil(() -> screen.isInstance(host.top()), 5000));
		return host.top();
	}

	/** The binding button next to the field (its id changes with its state). */
	private static View button(Activity screen, int field) {
		// Relies on the layout: the button is the second child of the field's parent.
		return ((ViewGroup) screen.findViewById(field).getParent()).getChildAt(1);
	}

	private boolean toast(int id) {
		// Compares only against the latest toast, so a toast already showing the same text passes
		// at once.
		return host.runUntil(() -> host.app.getString(id).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private User stored() {
		// Reads through the same helper and table name that startAs writes with.
		return new CurrentUserDBHelper(host.app, "currentUserDBHelper", null, DWConstants.SQLite_VERSION).getCurrentUser();
	}

	private String lastCode(String ns) {
		List<Map<String, String>> items = host.backend.items(ns);
		// Takes the last item under ns; with no items, get(-1) throws.
		return items.get(items.size() - 1).get("code");
	}

	@Test
	public void bindAMobile() {
		Activity screen = open("erin", R.id.phone_binding, PhoneAccountBinding.class);
		((EditText) screen.findViewById(R.id.account_binding_mobile_text)).setText("13900000011");
		button(screen, R.id.account_binding_mobile_text).performClick();
		// The toast comes only after the backend answers, hence the wait.
		assertTrue(toast(R.string.confrim_num_from_phone));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.phone_confirmbar).getVisibility());
		((EditText) screen.findViewById(R.id.account_binding_phone_confirm_text)).setText(lastCode("dw:user:binding"));
		screen.findViewById(R.id.account_binding_phone_button_finally).performClick();
		assertTrue(toast(R.string.user_binding_message_confirm_binding));
		assertEquals("13900000011", host.backend.items("dw:user:binding:confirm").get(0).get("mobile"));
		assertEquals("13900000011", stored().getMobile());
		// After binding, the same button offers cancelling.
		assertEquals(host.app.getString(R.string.user_binding_action_cancel_binding),
				((Button) button(screen, R.id.account_binding_mobile_text)).getText().toString());
	}

	@Test
	public void mobileBindingRejectsBadInput() {
		Activity screen = open("erin", R.id.phone_binding, PhoneAccountBinding.class);
		EditText mobile = (EditText) screen.findViewById(R.id.account_binding_mobile_text);
		View button = button(screen, R.id.account_binding_mobile_text);
		// A too-short number is refused without sending: the toast is there at once and no binding
		// stanza reaches the backend.
		mobile.setText("1234");
		button.performClick();
		assertEquals(host.app.getString(R.string.user_binding_message_input_mobile), ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.count("xmlns=\"dw:user:binding\""));
		mobile.setText("13900000011");
		button.performClick();
		assertTrue(toast(R.string.confrim_num_from_phone));
		((EditText) screen.findViewById(R.id.account_binding_phone_confirm_text)).setText("x" + lastCode("dw:user:binding"));
		screen.findViewById(R.id.account_binding_phone_button_finally).performClick();
		// A wrong code is refused on the spot, so no wait is needed.
		assertEquals(host.app.getString(R.string.confrim_num_error_tips), ShadowToast.getTextOfLatestToast());
		// 取消确认：只收起确认栏
		button.performClick();
		// Gives any stray stanza time to reach the backend before the counts.
		host.run(300);
		assertEquals(View.GONE, screen.findViewById(R.id.phone_confirmbar).getVisibility());
		assertEquals(0, host.count("xmlns=\"dw:user:binding:confirm\""));
		assertEquals(0, host.count("xmlns=\"dw:user:binding:cancel\""));
		assertEquals("", stored().getMobile());
	}

	@Test
	public void unbindTheMobile() {
		// This account starts with a mobile bound, so the field is filled and disabled.
		Activity screen = open("alice", R.id.phone_binding, PhoneAccountBinding.class);
		EditText mobile = (EditText) screen.findViewById(R.id.account_binding_mobile_text);
		assertEquals("13800000001", mobile.getText().toString());
		assertFalse(mobile.isEnabled());
		button(screen, R.id.account_binding_mobile_text).performClick();
		// Unbinding sends the bound number and empties the stored copy.
		assertTrue(toast(R.string.user_binding_message_cancel_binding));
		assertEquals("13800000001", host.backend.items("dw:user:binding:cancel").get(0).get("mobile"));
		assertEquals("", stored().getMobile());
		assertTrue(mobile.isEnabled());
	}

	@Test
	public void bindAMail() {
		Activity screen = open("erin", R.id.mail_binding, MailAccountBinding.class);
		EditText mail = (EditText) screen.findViewById(R.id.account_binding_mail_text);
		mail.setText("erin@mail.example");
		// The mail address goes through the same button as the mobile.
		button(screen, R.id.account_binding_mail_text).performClick();
		assertTrue(toast(R.string.confrim_num_from_mail));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.confirmbar).getVisibility());
		((EditText) screen.findViewById(R.id.account_binding_mail_confirm_text)).setText(lastCode("dw:user:binding"));
		screen.findViewById(R.id.account_binding_mail_button_finally).performClick();
		assertTrue(toast(R.string.user_binding_message_confirm_binding));
		assertEquals("erin@mail.example", host.backend.items("dw:user:binding:confirm").get(0).get("mail"));
		assertEquals("erin@mail.example", stored().getMail());
		// The field is locked once the mail is bound.
		assertFalse(mail.isEnabled());
	}

	@Test
	public void mailBindingRejectsBadInput() {
		Activity screen = open("erin", R.id.mail_binding, MailAccountBinding.class);
		EditText mail = (EditText) screen.findViewById(R.id.account_binding_mail_text);
		View button = button(screen, R.id.account_binding_mail_text);
		// The input has no @ sign and is refused without sending.
		mail.setText("erin.mail.example");
		button.performClick();
		assertEquals(host.app.getString(R.string.user_binding_message_input_mail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.count("xmlns=\"dw:user:binding\""));
		mail.setText("erin@mail.example");
		button.performClick();
		assertTrue(toast(R.string.confrim_num_from_mail));
		EditText code = (EditText) screen.findViewById(R.id.account_binding_mail_confirm_text);
		code.setText("x");
		screen.findViewById(R.id.account_binding_mail_button_finally).performClick();
		assertEquals(host.app.getString(R.string.confrim_num_error_tips), ShadowToast.getTextOfLatestToast());
		// A wrong code clears the entry field.
		assertEquals("", code.getText().toString());
		host.run(300);
		// Gives a stray confirm stanza time to arrive before the count.
		assertEquals(0, host.count("xmlns=\"dw:user:binding:confirm\""));
		assertEquals("", stored().getMail());
	}

	@Test
	public void unbindTheMail() {
		Activity screen = open("alice", R.id.mail_binding, MailAccountBinding.class);
		EditText mail = (EditText) screen.findViewById(R.id.account_binding_mail_text);
		assertEquals("alice@mail.example", mail.getText().toString());
		// Unbinding sends the bound mail and unlocks the field.
		button(screen, R.id.account_binding_mail_text).performClick();
		assertTrue(toast(R.string.user_binding_message_cancel_binding));
		assertEquals("alice@mail.example", host.backend.items("dw:user:binding:cancel").get(0).get("mail"));
		assertEquals("", stored().getMail());
		assertTrue(mail.isEnabled());
	}
}
