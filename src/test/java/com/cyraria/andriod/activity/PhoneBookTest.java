/*
 * Exercises the friends screen's phone book tab against a fake contacts ContentProvider registered
 * under the "com.android.contacts" authority. Its static flags any and landline choose which rows
 * it returns and are read on every query. contacts() resets landline to false, so a test that
 * wants the office line sets it after that call. Navigation goes sign-in, friend radio button,
 * then tapBar, which searches nested ActivityGroups for the tab bar. Results are checked through
 * the screen's ContentValues list, started intents, toasts and the backend's recommend items.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** The phone book tab of the friends screen, inviting a contact and sending an offer to contacts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	/**
	 * One host per test, created in setUp and stopped in tearDown.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000079");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The device's contacts, as its contacts provider answers: Bob (a member, saved with +86) and Dave, or none, or an office line alone. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself from the class; query reads them
		 * on each call, so changes take effect without registering it again.
		 */
		static boolean any, landline;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns use the contacts provider's names, with data1 holding the phone number.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "data1", "sort_key" });
			if (any) {
				// This number is saved with a +86 prefix, and the expected row shows it without
				// that prefix. The "Me" number below matches the signed-in account, whose row gets
				// cuid 1.
				c.addRow(new Object[] { 1, "Bob", "+8613800000002", "bob" });
				c.addRow(new Object[] { 2, "Dave", "13900000009", "dave" });
				c.addRow(new Object[] { 3, "Me", "13800000001", "me" });
			}
			if (landline) {
				// A twelve-digit office number; on its own it leads to the same book_friend_error
				// text as having no contacts.
				c.addRow(new Object[] { 4, "Office", "075510000001", "office" });
			}
			return c;
		}

		/**
		 * The remaining overrides only fill in ContentProvider's abstract methods: they store
		 * nothing and report no rows changed.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void contacts(boolean any) {
		Contacts.any = any;
		Contacts.landline = false;
		// Registering under the contacts authority routes the app's resolver queries to this
		// class.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
	}

	/** Once the friends screen's tab bar shows, taps its button. */
	public static void tapBar(AppHost host, int button) {
		// The wait is not asserted: if the bar never shows, bar returns null and the click throws.
		host.runUntil(() -> bar(host) != null, 5000);
		bar(host).findViewById(button).performClick();
	}

	private static Activity bar(AppHost host) {
		// Starts at the top activity and steps into each ActivityGroup's current child until a
		// UserRostersTabBarActivity turns up; the loop ends with null when the chain ends.
		for (Activity a = host.top(); a != null; a = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null)
			if (a instanceof UserRostersTabBarActivity)
				return a;
		return null;
	}

	private UserPhoneBookActivity openPhoneBook() {
		host.startAs("alice");
		host.top().findViewById(R.id.radio_friend).performClick();
		tapBar(host, R.id.roster_tab_button1);
		// Also not asserted; the cast fails if a different screen is showing.
		host.runUntil(() -> host.screen() instanceof UserPhoneBookActivity, 5000);
		return (UserPhoneBookActivity) host.screen();
	}

	private void click(UserPhoneBookActivity book, String name) {
		for (int i = 0; i < book.list.size(); i++)
			if (name.equals(book.list.get(i).getAsString("name"))) {
				// Passes the list index as both position and id with a null view: book.list is
				// indexed the same as the list positions here, with no header offset.
				list(book).performItemClick(null, i, i);
				return;
			}
		// No row with that name fails the test, and the message names the contact.
		throw new AssertionError(name);
	}

	private static ListView list(UserPhoneBookActivity book) {
		return (ListView) book.findViewById(R.id.list_view);
	}

	private static List<String> rows(UserPhoneBookActivity book) {
		List<String> out = new ArrayList<String>();
		// Gives an empty list while the adapter is unset, and otherwise one "name/number/cuid"
		// line for each adapter row.
		for (int i = 0; list(book).getAdapter() != null && i < list(book).getAdapter().getCount(); i++) {
			ContentValues cv = book.list.get(i);
			out.add(cv.getAsString("name") + "/" + cv.getAsString("number") + "/" + cv.getAsString("cuid"));
		}
		return out;
	}

	@Test
	public void contactsOnTheServiceAreMarked() {
		contacts(true);
		UserPhoneBookActivity book = openPhoneBook();
		host.runUntil(() -> list(book).getAdapter() != null, 10000);
		// Rows come in sort-key order; cuid 2 and 1 mark contacts who are members, and 0 marks
		// Dave, who is not.
		assertEquals("[Bob/13800000002/2, Dave/13900000009/0, Me/13800000001/1]", rows(book).toString());
		// The contact lookup asks the server for rows 0 to 19.
		assertTrue(host.received("xmlns=\"dw:user:contact\"", "<startRow>0</startRow><endRow>19</endRow>"));
	}

	@Test
	public void noContacts() {
		contacts(false);
		UserPhoneBookActivity book = openPhoneBook();
		// The assert after the wait repeats the check so a timeout fails with both texts shown.
		host.runUntil(() -> host.app.getString(R.string.book_friend_error).equals(book.textview.getText().toString()), 10000);
		assertEquals(host.app.getString(R.string.book_friend_error), book.textview.getText().toString());
	}

	@Test
	public void noMobileNumbers() {
		contacts(false);
		Contacts.landline = true;
		UserPhoneBookActivity book = openPhoneBook();
		host.runUntil(() -> host.app.getString(R.string.book_friend_error).equals(book.textview.getText().toString()), 10000);
		assertEquals(host.app.getString(R.string.book_friend_error), book.textview.getText().toString());
	}

	@Test
	public void inviteContact() {
		contacts(true);
		UserPhoneBookActivity book = openPhoneBook();
		host.runUntil(() -> list(book).getAdapter() != null, 10000);
		// Position 1 is Dave, the non-member, whose detail page offers an invite.
		list(book).performItemClick(null, 1, 1);
		host.runUntil(() -> host.top() instanceof UserPhoneDetailViewActivity, 5000);
		Activity detail = host.top();
		detail.findViewById(R.id.book_list_submit).performClick();
		Intent sms = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invite is an SMS to that contact's number.
		assertEquals("smsto:13900000009", sms.getDataString());
		detail.findViewById(R.id.book_list_phone).performClick();
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getDataString(), dial.getDataString().contains("13900000009"));
	}

	@Test
	public void sendOfferToContacts() {
		contacts(true);
		host.startAs("alice");
		// The offer intent from ShareTest for offer 3 opens the friends screen through
		// partake_msm, and tab button 1 there is the phone book.
		host.start(ShareTest.offer(host, "3").putExtra("merchantinfo", "湘菜馆会员卡")).findViewById(R.id.partake_msm).performClick();
		tapBar(host, R.id.roster_tab_button1);
		host.runUntil(() -> host.screen() instanceof UserPhoneBookActivity && list((UserPhoneBookActivity) host.screen()).getAdapter() != null, 10000);
		UserPhoneBookActivity book = (UserPhoneBookActivity) host.screen();
		// 自己：不能推荐
		click(book, "Me");
		assertEquals(host.app.getString(R.string.recommend_error), ShadowToast.getTextOfLatestToast());
		// 非会员：短信推荐
		click(book, "Dave");
		Intent sms = shadowOf(host.app).getNextStartedActivity();
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("湘菜馆会员卡"));
		// The seed already holds one recommendation, so a count of 2 means the SMS recommendation
		// reached the backend.
		host.runUntil(() -> host.backend.items("dw:user:recommend").size() == 2, 5000);
		assertEquals("13900000009", host.backend.items("dw:user:recommend").get(1).get("phone"));
		// 会员：确认后推荐
		click(book, "Bob");
		// Recommending a member needs a confirmation dialog, unlike the SMS path for non-members.
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> ShadowToast.showedToast(host.app.getString(R.string.opeartion_recomend_success)), 5000);
		// Index 2 is the third recommendation: ouid 2 is Bob's member id, and type 1 is what this
		// offer's recommendation records.
		assertEquals("2", host.backend.items("dw:user:recommend").get(2).get("ouid"));
		assertEquals("1", host.backend.items("dw:user:recommend").get(2).get("type"));
	}
}
