/*
 * Drives the whole app through AppHost against its backend and checks work that happens away from
 * the visible screen: logging in again after the XMPP stream drops, the VIP card refresh, the
 * upload of saved usage and object statistics, and the use of a location fix in nearby requests.
 * Each test gets a fresh host in setUp and stops it in tearDown. The tests wait with runUntil,
 * which takes a condition and a limit in milliseconds; its result is asserted as true or false.
 * Outcomes are read from the backend's online state, the text it received and the app's own
 * tables.
 */
package com.cyraria.andriod.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.MyVipActivity;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.StatisticsDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;

/** Staying connected, relogin on use, the VIP refresh, usage and object statistics, the device's location. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000001");
	}

	@After
	public void tearDown() {
		// System properties belong to the whole JVM and outlive the host, so the fix set by
		// locationFixIsUsedByNearbyLists must be cleared here. Otherwise it would reach
		// withoutFixListsUseTheDefaultPlace, which expects no fix at all.
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
		System.clearProperty("stub.location.address");
		host.stop();
	}

	@Test
	public void mainTabsLogInAgainWhenTheStreamIsDown() {
		Activity main = host.startAs("alice");
		// The shared connection is dropped directly. The following wait lasts a full second and
		// must still see the account offline, so nothing logs in again before the resume below.
		XMPPClient.connection.disconnect();
		assertFalse(host.runUntil(() -> host.backend.isOnline("alice"), 1000));
		// 用户回到主页
		new Instrumentation().callActivityOnResume(main);
		// The hand-made onResume is the only trigger in between, so going back online within 10 s
		// is owed to the main screen's resume.
		assertTrue(host.runUntil(() -> host.backend.isOnline("alice"), 10000));
	}

	/** Once logged in again, an empty hot list is asked for anew. */
	@Test
	public void loggingInAgainReloadsAnEmptyHotList() {
		Activity main = host.startAs("alice");
		// mapList is read by reflection from the current screen, and the test keeps this same list
		// object, so clearing it below empties what the screen holds.
		List<?> hot = ReflectionHelpers.getField(host.screen(), "mapList");
		assertTrue(host.runUntil(() -> !hot.isEmpty(), 10000));
		// The extra second lets any reply already on its way land before the list is cleared, so a
		// late first answer is not taken for a reload.
		host.run(1000);
		hot.clear();
		// The test passes only when the number of hot-discount requests grows after the relogin,
		// which means a new request was sent.
		long asked = host.count("dw:merchant:hot:discount");
		XMPPClient.connection.disconnect();
		new Instrumentation().callActivityOnResume(main);
		assertTrue(host.runUntil(() -> host.count("dw:merchant:hot:discount") > asked, 10000));
	}

	/** The push service's presence tick (every 120 s, on its timer's thread) logs in again once the stream is down. */
	@Test
	public void presenceTickLogsInAgainWhenTheStreamIsDown() throws InterruptedException {
		host.startAs("alice");
		assertTrue(host.runUntil(() -> host.services.stream().anyMatch(s -> s instanceof MessageService), 10000));
		Object push = host.services.stream().filter(s -> s instanceof MessageService).findFirst().get();
		XMPPClient.connection.disconnect();
		assertFalse(host.runUntil(() -> host.backend.isOnline("alice"), 1000));
		// timeMessage is called by reflection on a thread of its own, as the timer would call it,
		// so runUntil can keep waiting on the test thread while the tick logs in.
		Thread tick = new Thread(() -> ReflectionHelpers.callInstanceMethod(push, "timeMessage"));
		tick.start();
		assertTrue(host.runUntil(() -> host.backend.isOnline("alice"), 10000));
		// join makes the tick end before tearDown stops the host.
		tick.join();
	}

	/** The background VIP refresh fills my card tables from the server, then opens my cards. */
	@Test
	public void vipRefreshFillsMyCardsAndOpensThem() throws InterruptedException {
		host.startAs("bob");
		host.app.startService(new Intent(host.app, UpdateVipDataService.class));
		assertTrue(host.runUntil(() -> host.services.stream().anyMatch(s -> s instanceof UpdateVipDataService), 5000));
		// 服务打开"我的会员卡"之前，卡表已写好
		long end = System.currentTimeMillis() + 10000;
		// peekNextStartedActivity looks at the next started activity without taking it off. The
		// loop therefore only waits, up to 10 s, until the service has started some activity, and
		// the card tables are read after that.
		while (shadowOf(host.app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		ArrayList<WeakHashMap<String, Object>> cards = new ArrayList<WeakHashMap<String, Object>>();
		new MessageServiceDBHelper(host.app, "MessageServiceDBHelper", null, DWConstants.SQLite_VERSION);
		// Cards come from two tables, the VIP one and the user-uploaded one, merged into one list.
		// The assertion only needs all four names to be present in either table.
		new MyVipDBHelper(host.app, "uservipDBHelper", null, DWConstants.SQLite_VERSION).loadAll(cards, "bob", "", "MessageServiceDBHelper", "");
		new UserUploadVipDBHelper(host.app, "userUploadVipDBHelper", null, DWConstants.SQLite_VERSION).loadAll(cards, "bob", "", "");
		List<Object> names = new ArrayList<Object>();
		cards.forEach(c -> names.add(c.get("vname")));
		// names.toString() is the failure message, so a failed run shows which names were found.
		assertTrue(names.toString(), names.containsAll(List.of("湘菜馆会员卡", "湘菜馆金卡", "书店会员卡", "健身卡")));
		assertTrue(host.runUntil(() -> host.top() instanceof MyVipActivity, 5000));
		// Both flags on the intent that opened MyVipActivity must be true, since the default
		// passed here is false.
		assertTrue(host.top().getIntent().getBooleanExtra("isVipHandle", false));
		assertTrue(host.top().getIntent().getBooleanExtra("isUploadHandle", false));
	}

	@Test
	public void usageStatisticsUploadPastTwentyRows() {
		SystemStatsOperateDBHelper ops = new SystemStatsOperateDBHelper(host.app, "systemStatsOperateDBHelper", null,
				DWConstants.SQLite_VERSION);
		for (int i = 0; i < 20; i++) {
			ops.save("1", "2", "alice", "1", "");
		}
		// Twenty saved rows are still not enough: isHaveToUpload stays false.
		assertFalse(ops.isHaveToUpload());
		// 第21条（主页打开）触发上传，上传后清空
		host.startAs("alice");
		// The upload is recognised by the text <q>youhuixing</q> among what the backend received.
		// After it, isHaveToUpload must turn false again.
		assertTrue(host.runUntil(() -> host.received("<q>youhuixing</q>"), 10000));
		assertTrue(host.runUntil(() -> !ops.isHaveToUpload(), 5000));
	}

	@Test
	public void unsentObjectStatisticsAreResentAfterLogin() {
		StatisticsDBHelper stats = new StatisticsDBHelper(host.app, "statisticsDBHelper", null, DWConstants.SQLite_VERSION);
		// One unsent object statistic is saved before login. The 5 passed here is the id the later
		// check looks for as <oid>5</oid>.
		stats.save(SystemUtil.getUserStats(1, 5, 2, "1"), SystemUtil.getDateString(new Date()));
		host.startAs("alice");
		assertTrue(host.runUntil(() -> host.received("<oid>5</oid>"), 10000));
		ArrayList<WeakHashMap<String, Object>> left = new ArrayList<WeakHashMap<String, Object>>();
		// The list is cleared on each poll so that rows from an earlier load do not remain. The
		// wait's own result is ignored, and the final assertion checks the last load.
		host.runUntil(() -> {
			left.clear();
			stats.loadAll(left);
			return left.isEmpty();
		}, 5000);
		assertTrue(left.isEmpty());
	}

	@Test
	public void locationFixIsUsedByNearbyLists() {
		// With these properties set, BaiduMapUtil.location must become non-null, and the city
		// taken from the address must be 深圳.
		System.setProperty("stub.location.latitude", "22.61");
		System.setProperty("stub.location.longitude", "114.12");
		System.setProperty("stub.location.address", "广东省深圳市龙华区");
		host.startAsGuest();
		assertTrue(host.runUntil(() -> BaiduMapUtil.location != null, 5000));
		assertEquals("深圳", BaiduMapUtil.getAdderssCity());
		// Sending this broadcast must lead to a request that carries the fix's latitude.
		host.app.sendBroadcast(new Intent("SpecialDiscountActivity"));
		assertTrue(host.runUntil(() -> host.received("<latitude>22.61</latitude>"), 10000));
	}

	@Test
	public void withoutFixListsUseTheDefaultPlace() {
		host.startAsGuest();
		// No fix is given, so location is null from the start, and the request must carry
		// 22.546054, the latitude used when there is no fix.
		assertNull(BaiduMapUtil.location);
		host.app.sendBroadcast(new Intent("SpecialDiscountActivity"));
		assertTrue(host.runUntil(() -> host.received("<latitude>22.546054</latitude>"), 10000));
	}
}
