/*
 * Walks the add-friends flow from the friends tab to its three search screens, by account, by MSN
 * and by mail, and checks what each screen sends and the toast it shows. openSearch signs in,
 * switches to the friends tab, taps the bar button through PhoneBookTest.tapBar, then taps the
 * chosen button and returns the screen on top. Each test then fills the screen's fields directly,
 * taps search, picks the first result and confirms the dialog through FriendsTest.clickDialog.
 */
package com.cyraria.andriod.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.FriendsTest;
import com.cyraria.andriod.activity.PhoneBookTest;
import com.cyraria.andriod.activity.R;

/** Find friends by account and invite them by MSN or mail, from the friends tab's add button. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000075");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Friends tab → add button → the add-friends screen → one of its three buttons. */
	private Activity openSearch(int button, Class<?> screen) {
		host.startAs("alice");
		host.top().findViewById(R.id.radio_friend).performClick();
		PhoneBookTest.tapBar(host, R.id.friend_add);
		host.runUntil(() -> host.screen() instanceof AddFriendsActivity, 5000);
		host.screen().findViewById(button).performClick();
		// These waits are not asserted. A screen that never opens shows up as a failed cast in the
		// calling test.
		host.runUntil(() -> screen.isInstance(host.top()), 5000);
		return host.top();
	}

	@Test
	public void searchAccountAndAddFriend() {
		SearchAccountAddFriendActivity a = (SearchAccountAddFriendActivity) openSearch(R.id.add_account_friend, SearchAccountAddFriendActivity.class);
		// A search with an empty keyword must show the search_friend_hint toast.
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(host.app.getString(R.string.search_friend_hint), ShadowToast.getTextOfLatestToast());
		a.keywordEdit.setText("carol");
		a.findViewById(R.id.search_btn).performClick();
		host.runUntil(() -> a.mapList.size() == 1, 5000);
		assertTrue(host.received("<keyword>carol</keyword>"));
		// The first adapter item is expected to be a Map with a name. Any other kind of item
		// compares null to "Carol" and fails.
		assertEquals("Carol", a.friendList.getAdapter().getItem(0) instanceof java.util.Map
				? ((java.util.Map<?, ?>) a.friendList.getAdapter().getItem(0)).get("name") : null);
		a.friendList.performItemClick(null, 0, 0);
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> host.received("type=\"subscribe\""), 5000);
		// The jid is matched as raw text of the received stanza, so either quote style of the
		// attribute is accepted.
		assertTrue(host.received("jid=\"carol@chat.example\"") || host.received("jid='carol@chat.example'"));
		assertEquals(host.app.getString(R.string.search_friend_add_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteMsnFriend() {
		SearchMSNFriendActivity a = (SearchMSNFriendActivity) openSearch(R.id.add_msn_friend, SearchMSNFriendActivity.class);
		a.findViewById(R.id.ext_search_btn).performClick();
		// Empty account and password fields must show username_and_pwd_required before any search
		// is made.
		assertEquals(host.app.getString(R.string.username_and_pwd_required), ShadowToast.getTextOfLatestToast());
		a.accountEdit.setText("alice@msn.example");
		a.passwordEdit.setText("msn123");
		a.findViewById(R.id.ext_search_btn).performClick();
		host.runUntil(() -> a.mapList.size() == 1, 5000);
		assertTrue(host.received("alice@msn.example"));
		a.friendList.performItemClick(null, 0, 0);
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> host.app.getString(R.string.search_invite_ok).equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The invite is recognised by the dw:user:ext:invite namespace together with the invited
		// address. The mail test below expects the same address.
		assertTrue(host.received("xmlns=\"dw:user:ext:invite\"") && host.received("carol@mail.example"));
	}

	@Test
	public void inviteMailFriend() {
		SearchMAILFriendActivity a = (SearchMAILFriendActivity) openSearch(R.id.add_mail_friend, SearchMAILFriendActivity.class);
		a.accountEdit.setText("alice@mail.example");
		a.passwordEdit.setText("mail123");
		a.findViewById(R.id.ext_search_btn).performClick();
		host.runUntil(() -> a.mapList.size() == 1, 5000);
		a.friendList.performItemClick(null, 0, 0);
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> host.app.getString(R.string.search_invite_ok).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(host.received("xmlns=\"dw:user:ext:invite\"") && host.received("carol@mail.example"));
	}
}
