/*
 * Checks how the app handles what the backend pushes to a signed-in account over XMPP. That covers
 * the notices it posts, the rows it saves for chats, prizes and friend requests, and which screen
 * a notice opens. setUp signs in, waits until the first started service is a MessageService, then
 * runs half a second more. Each test pushes through the backend and reads notices by id through
 * Robolectric's shadow of NotificationManager. The static shown and notice helpers take the host
 * as an argument, so they do not depend on this class's fields.
 */
package com.cyraria.andriod.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.NewsActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.UserRosterChatActivity;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserRosterChatDBHelper;
import com.cyraria.andriod.activity.db.helper.UserRostersDBHelper;
import com.cyraria.andriod.util.DWConstants;

/** The push service a login starts, the notices and data it takes from the server's pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	AppHost host;
	NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000001");
		nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.startAs("alice");
		// 登录后启动推送服务并监听连接
		assertTrue(host.runUntil(() -> !host.services.isEmpty() && host.services.get(0) instanceof MessageService, 30000));
		host.run(500);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Notice id as the phone shows it, or null. */
	public static Notification shown(AppHost host, int id) {
		// The shadow's getNotification returns what was last posted under this id and not
		// cancelled; after cancelAll it returns null.
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Runs push until notice id shows (a push before the message service listens is lost), 2 s a try, five tries; the notice. */
	public static Notification notice(AppHost host, int id, Runnable push) {
		// The loop stops as soon as the notice shows, so a push is sent at most five times and
		// never again once it has shown. With the empty push that the private overload passes,
		// this only waits, up to 5 × 2 s = 10 s.
		for (int i = 0; i < 5 && shown(host, id) == null; i++) {
			push.run();
			host.runUntil(() -> shown(host, id) != null, 2000);
		}
		return shown(host, id);
	}

	/** The notice the test's one push shows. */
	private Notification notice(int id) {
		// The test has already pushed once, so an empty push here only waits and never sends the
		// push again.
		return notice(host, id, () -> {
		});
	}

	@Test
	public void shoutPushShowsNoticeThatOpensNews() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("uid", "2");
		// pushMessage returns false when the account has no session, so asserting true confirms
		// the session is up.
		assertTrue(host.backend.pushMessage("alice", "bob", "normal", "Bob 发了新动态", "shout", fields));
		Notification n = notice(1);
		assertNotNull(n);
		// The notice's PendingIntent is read back through its shadow to get the Intent it will
		// start: NewsActivity, with the extra ismsg set to "y".
		assertEquals(NewsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("y", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ismsg"));
	}

	@Test
	public void pushesArrivingTogetherShowTheirOwnNotices() throws InterruptedException {
		// A first chat is made to show through the retrying helper, so the service is known to be
		// listening before the two pushes below. cancelAll then clears that notice.
		assertNotNull(notice(host, 0, () -> host.backend.pushMessage("alice", "bob", "chat", "你好", null, null)));
		nm.cancelAll();
		// 两条推送在手机主线程处理前先后到达
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("uid", "2");
		assertTrue(host.backend.pushMessage("alice", "bob", "normal", "Bob 发了新动态", "shout", fields));
		assertTrue(host.backend.pushMessage("alice", "carol", "chat", "在吗", null, null));
		// The main looper is not run during this sleep, so both pushes arrive before either is
		// handled.
		Thread.sleep(1000);
		assertTrue(host.runUntil(() -> shown(host, 1) != null && shown(host, 0) != null, 10000));
		// Each id keeps its own ticker text, id 1 the shout and id 0 the chat, so handling the
		// second push does not overwrite the first.
		assertEquals("Bob 发了新动态", String.valueOf(shown(host, 1).tickerText));
		assertEquals("在吗", String.valueOf(shown(host, 0).tickerText));
	}

	@Test
	public void prizePushIsSaved() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("upid", "77");
		fields.put("uid", "1");
		fields.put("pid", "1");
		fields.put("name", "免费甜品");
		fields.put("code", "123456");
		fields.put("barcodetype", "1");
		fields.put("effectiveday", "30");
		fields.put("imagesrc", "/static/prize/p1.png");
		fields.put("wintime", "2026-12-01 12:00:00");
		assertTrue(host.backend.pushMessage("alice", "cyraria", "normal", "恭喜中奖", "userPrise", fields));
		assertNotNull(notice(7));
		UserPrizeDBHelper prizes = new UserPrizeDBHelper(host.app, "userPrizeDBHelper", null, DWConstants.SQLite_VERSION);
		// The notice was waited for with an empty push, so exactly one prize row is expected for
		// upid 77 and this account.
		assertEquals(1, prizes.countUpid("77", "alice"));
		assertEquals("123456", prizes.loadUpid("77", "alice").getCode());
	}

	@Test
	public void chatIsSavedAndFriendRequestListed() {
		assertTrue(host.backend.pushMessage("alice", "bob", "chat", "你好", null, null));
		Notification n = notice(0);
		assertNotNull(n);
		assertEquals(UserRosterChatActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		ArrayList<WeakHashMap<String, Object>> chat = new ArrayList<WeakHashMap<String, Object>>();
		// Chat rows are loaded by the sender's name. One push must give exactly one row, and that
		// row must hold the body.
		new UserRosterChatDBHelper(host.app, "userRosterChatDBHelper", null, DWConstants.SQLite_VERSION).loadAll(chat, "bob");
		assertEquals(1, chat.size());
		assertTrue(chat.get(0).toString().contains("你好"));
		// 通知还在时另一位好友来信：点通知打开新来信的对话
		assertTrue(host.backend.pushMessage("alice", "carol", "chat", "在吗", null, null));
		// The new sender's chat reuses id 0: its ticker text and the username extra of its intent
		// both switch to the new sender.
		assertTrue(host.runUntil(() -> "在吗".equals(String.valueOf(shadowOf(nm).getNotification(0).tickerText)), 10000));
		assertEquals("carol", shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getStringExtra("username"));

		// 反馈账号的回复不提示也不保存
		nm.cancelAll();
		assertTrue(host.backend.pushMessage("alice", "feedback", "chat", "谢谢反馈", null, null));
		// The feedback reply is given a second to be handled, so a null notice 0 afterwards is not
		// simply a look taken too early.
		host.run(1000);
		assertNull(shadowOf(nm).getNotification(0));

		assertTrue(host.backend.pushPresence("alice", "bob", "subscribe"));
		assertNotNull(notice(9));
		ArrayList<WeakHashMap<String, Object>> rosters = new ArrayList<WeakHashMap<String, Object>>();
		// The roster rows are loaded with the argument 1. One row must exist, and its text must
		// hold the wait_you string.
		new UserRostersDBHelper(host.app, "userRostersDBHelper", null, DWConstants.SQLite_VERSION).loadAll(rosters, 1);
		assertEquals(1, rosters.size());
		assertTrue(rosters.get(0).toString().contains(host.app.getString(R.string.wait_you)));
	}
}
