/*
 * Covers the friends tab, friend requests, deleting a friend, chat and a friend's page, all
 * through the host and its backend. openFriends, rows and clickRow read the roster list through
 * its adapter's Map items, so they work on any UserRostersActivity, including one inside a
 * friend's page. Requests and chat messages are pushed from the backend; PushTest.notice captures
 * the resulting notification, and its saved intent is started directly. Outgoing roster and
 * presence stanzas are checked with host.received.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.activity.service.PushTest.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.os.Looper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.RosterDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.User;

/** The friends tab, friend requests and chat; a friend's page. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	AppHost host;

	/** Taps the latest dialog's button. */
	public static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000071");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The friends tab of a logged-in member, run until its list has rows (or the empty text shows). */
	private UserRostersActivity openFriends(String user, boolean expectRows) {
		host.startAs(user);
		host.top().findViewById(R.id.radio_friend).performClick();
		// Polls for up to 20 s: for rows when some are expected, otherwise until the empty view no
		// longer shows the loading string.
		host.runUntil(() -> host.screen() instanceof UserRostersActivity
				&& (expectRows ? rows((UserRostersActivity) host.screen()).size() > 0
						: !host.app.getString(R.string.loading).equals(((UserRostersActivity) host.screen()).emptyView.getText().toString())), 20000);
		return (UserRostersActivity) host.screen();
	}

	/** The rows of the list: shown name and nickname. */
	private static List<String> rows(UserRostersActivity a) {
		List<String> out = new ArrayList<String>();
		ListView l = a.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof Map)
				out.add(((Map<?, ?>) o).get("user_roster_name") + "/" + ((Map<?, ?>) o).get("user_roster_nikename"));
		}
		return out;
	}

	/**
	 * Clicks the row whose name matches, using a freshly built row view. If no row matches, it
	 * throws an AssertionError that lists the rows.
	 */
	static void clickRow(UserRostersActivity a, String username) {
		ListView l = a.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof Map && username.equals(((Map<?, ?>) o).get("user_roster_name"))) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		}
		throw new AssertionError(username + " not in " + rows(a));
	}

	@Test
	public void friendsTabListsFriends() {
		UserRostersActivity a = openFriends("alice", true);
		assertEquals("[bob/Bob]", rows(a).toString());
		assertTrue(host.received("dw:iq:roster") && host.received("<uid>1</uid>"));
	}

	@Test
	public void noFriendsShowsNoFriend() {
		UserRostersActivity a = openFriends("carol", false);
		assertEquals(host.app.getString(R.string.no_friend), a.emptyView.getText().toString());
	}

	/** carol asks alice to be friends; alice taps the notice and sees the request in edit mode. */
	private UserRostersActivity openRequest() {
		host.startAs("alice");
		// The presence push runs inside notice, which returns the notification it produced.
		Notification n = notice(host, 9, () -> host.backend.pushPresence("alice", "carol", "subscribe"));
		UserRostersActivity a = (UserRostersActivity) host.start(shadowOf(n.contentIntent).getSavedIntent());
		host.runUntil(() -> rows(a).size() == 2, 10000);
		// The pending request is listed first, with wait_you as its nickname, above the existing
		// friend.
		assertEquals("[carol/" + host.app.getString(R.string.wait_you) + ", bob/Bob]", rows(a).toString());
		return a;
	}

	@Test
	public void acceptRequest() {
		UserRostersActivity a = openRequest();
		clickRow(a, "carol");
		// The positive button accepts: a subscribed presence goes to the requester, and the list
		// drops back to one row.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> host.received("type=\"subscribed\"") && rows(a).size() == 1, 10000);
		assertTrue(host.received("to=\"carol@"));
		assertEquals("[bob/Bob]", rows(a).toString());
	}

	@Test
	public void rejectRequest() {
		UserRostersActivity a = openRequest();
		clickRow(a, "carol");
		// The neutral button rejects: an unsubscribe presence and a roster remove item for the
		// requester are both sent.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		host.runUntil(() -> host.received("type=\"unsubscribe\"") && host.received("jid=\"carol@chat.example\" subscription=\"remove\""), 10000);
		host.runUntil(() -> rows(a).size() == 1, 10000);
		assertEquals("[bob/Bob]", rows(a).toString());
	}

	@Test
	public void deleteFriend() {
		UserRostersActivity a = openFriends("alice", true);
		// TOPEDIT is a static field on the tab bar activity. In edit mode its label becomes
		// friend_delete2.
		UserRostersTabBarActivity.TOPEDIT.performClick();
		assertEquals(host.app.getString(R.string.friend_delete2), UserRostersTabBarActivity.TOPEDIT.getText().toString());
		clickRow(a, "bob");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> host.received("subscription=\"remove\"") && rows(a).isEmpty(), 10000);
		assertTrue(host.received("jid=\"bob@chat.example\" subscription=\"remove\""));
		assertEquals(host.app.getString(R.string.no_friend), a.emptyView.getText().toString());
	}

	@Test
	public void chatWithFriend() {
		UserRostersActivity a = openFriends("alice", true);
		clickRow(a, "bob");
		host.runUntil(() -> host.top() instanceof UserRosterChatActivity, 5000);
		UserRosterChatActivity chat = (UserRosterChatActivity) host.top();
		// 手机上聊天页面在最前面
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(host.app, UserRosterChatActivity.class);
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		chat.chatEdit.setText("你好");
		chat.findViewById(R.id.chat_send).performClick();
		host.runUntil(() -> !host.backend.messages().isEmpty(), 5000);
		Map<String, String> m = host.backend.messages().get(0);
		assertEquals("bob@chat.example", m.get("to"));
		assertEquals("你好", m.get("body"));
		// The friend's reply is pushed from the backend. The chat then lists both messages, the
		// member's own prefixed "我 : ".
		host.backend.pushMessage("alice", "bob", "chat", "在吃饭", null, null);
		host.runUntil(() -> chat.mapList.size() == 2, 5000);
		List<Object> texts = new ArrayList<Object>();
		for (Map<String, Object> r : chat.mapList)
			texts.add(r.get("user_chat_msg"));
		assertEquals("[我 : 你好, bob : 在吃饭]", texts.toString());
	}

	@Test
	public void chatNoticeOpensConversation() {
		host.startAs("alice");
		Notification n = notice(host, 0, () -> host.backend.pushMessage("alice", "bob", "chat", "在吗", null, null));
		UserRosterChatActivity chat = (UserRosterChatActivity) host.start(shadowOf(n.contentIntent).getSavedIntent());
		// The pushed message is the last entry of the conversation, prefixed with the sender's
		// name.
		assertEquals("bob : 在吗", chat.mapList.get(chat.mapList.size() - 1).get("user_chat_msg"));
		assertTrue(chat.titleText.getText().toString().contains("bob"));
	}

	/** A friend's page: his name in the header, his check-ins on the first tab; the second asks for his friends. */
	@Test
	public void friendsPage() {
		host.startAs("alice");
		// bob 的资料已在手机的好友资料表中
		User bob = new User();
		bob.setUid(2);
		bob.setUsername("bob");
		// The friend's record is saved locally before the page opens. The header is then asserted
		// right after start without waiting.
		new RosterDBHelper(host.app, "rosterDBHelper", null, DWConstants.SQLite_VERSION).save(bob);
		RostersNoticesActivity page = (RostersNoticesActivity) host.start(new Intent(host.app, RostersNoticesActivity.class).putExtra("username", "bob"));
		assertEquals("bob", AppHost.text(page, R.id.mainpage_userName));
		// The page hosts child activities in tabs: tab 0 is the friend's check-ins, tab 1 his
		// friends.
		UserCheckinsActivity notices = (UserCheckinsActivity) page.getCurrentActivity();
		assertTrue(host.runUntil(() -> notices.getListAdapter().getCount() > 0
				&& String.valueOf(notices.getListAdapter().getItem(0)).contains("午餐不错"), 10000));
		assertTrue(host.received("<query xmlns=\"dw:user:notice\"><username>bob</username>"));
		page.getTabHost().setCurrentTab(1);
		assertTrue(page.getCurrentActivity() instanceof UserRostersActivity);
		assertTrue(host.runUntil(() -> host.received("<query xmlns=\"dw:iq:roster\"><username>bob</username>"), 10000));
		// 列出的是 bob 的好友，不是自己的
		UserRostersActivity friends = (UserRostersActivity) page.getCurrentActivity();
		host.runUntil(() -> rows(friends).size() > 0, 10000);
		assertEquals("[alice/Alice]", rows(friends).toString());
		// 和他的好友聊过回来，仍是 bob 的好友
		long asked = host.count("<query xmlns=\"dw:iq:roster\"><username>bob</username>");
		clickRow(friends, "alice");
		host.runUntil(() -> host.top() instanceof UserRosterChatActivity, 5000);
		host.top().finish();
		assertTrue(host.runUntil(() -> host.count("<query xmlns=\"dw:iq:roster\"><username>bob</username>") > asked, 10000));
	}
}
