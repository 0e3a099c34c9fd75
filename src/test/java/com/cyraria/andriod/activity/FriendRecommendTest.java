/*
 * Robolectric tests for the friend recommendations screen, driven through AppHost. Each test gets
 * a fresh host built from seed data, and tearDown stops it. openRecommend logs alice in, opens the
 * screen from the menu and waits for rows. The tests cover the first-page query, opening a
 * recommendation, deleting one while offline and then online, the lifetime of the background save
 * thread, and a recommended card that bob's phone does not store yet.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.FriendRecommendDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.Recommend;

/** Friend recommendations from the "Mine" menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendRecommendTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// A new host per test means no test sees another's logins, sent packets or local rows.
		host = new AppHost(AppHost.SEED, "860000000000073");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * This waits up to 10000 ms until the screen is FriendRecommendActivity and mapList has a row,
	 * then returns that screen.
	 */
	private FriendRecommendActivity openRecommend() {
		host.startAs("alice");
		MainTabsTest.menu(host.top(), R.id.radio_register, R.id.btn_4);
		host.runUntil(() -> host.screen() instanceof FriendRecommendActivity
				&& ((FriendRecommendActivity) host.screen()).mapList.size() > 0, 10000);
		return (FriendRecommendActivity) host.screen();
	}

	@Test
	public void listAndOpenRecommendation() {
		FriendRecommendActivity a = openRecommend();
		assertEquals(1, a.mapList.size());
		assertEquals("午餐八折", a.mapList.get(0).get("name"));
		// A first page runs from startRow 0 to endRow 9, so it is ten rows, asked for user 1.
		assertTrue(host.received("<query xmlns=\"dw:user:recommend\"><uid>1</uid><startRow>0</startRow><endRow>9</endRow>"));
		// 类型 0：打开优惠详情
		ListView l = a.getListView();
		// With the single row being type 0, the tap starts DiscountDetailViewActivity carrying
		// mcdid "1".
		l.performItemClick(null, 1, 1);
		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(DiscountDetailViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("mcdid"));
	}

	@Test
	public void deleteRecommendation() {
		FriendRecommendActivity a = openRecommend();
		// After friend_add is clicked, an item tap opens a confirm dialog instead of the detail
		// page.
		a.findViewById(R.id.friend_add).performClick();
		ListView l = a.getListView();
		// 无网络：不删除
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so the online half of the test can restore it.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network reads as offline. Confirming then shows the classify_fail toast
		// and keeps the row.
		shadowOf(cm).setActiveNetworkInfo(null);
		l.performItemClick(null, 1, 1);
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(host.app.getString(R.string.classify_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.mapList.size());
		shadowOf(cm).setActiveNetworkInfo(net);
		l.performItemClick(null, 1, 1);
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The delete is sent in the background, so the test waits until the server has received
		// it. It then checks delid 1, an empty list and the not_recommend empty text.
		host.runUntil(() -> host.received("DeleteRecommend"), 5000);
		assertTrue(host.received("<type>DeleteRecommend</type><delid>1</delid>"));
		assertEquals(0, a.mapList.size());
		assertEquals(host.app.getString(R.string.not_recommend), a.emptyView.getText().toString());
	}

	private static Set<Thread> saveThreads() {
		// Collects every live SaveRecommend thread in the JVM, taken from
		// Thread.getAllStackTraces().
		Set<Thread> out = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof FriendRecommendActivity.SaveRecommend && t.isAlive())
				out.add(t);
		return out;
	}

	/** The thread that saves a loaded page's rows ends with the screen. */
	@Test
	public void saveThreadEndsWithTheScreen() {
		// The snapshot is taken before the screen opens, so threads that were already running are
		// excluded from the check.
		Set<Thread> before = saveThreads();
		openRecommend();
		// A thread missing from the snapshot means a new save thread has started.
		assertTrue(host.runUntil(() -> !before.containsAll(saveThreads()), 5000));
		host.top().finish();
		// Once every live save thread is in the snapshot again, the new thread has ended after
		// finish().
		assertTrue(host.runUntil(() -> before.containsAll(saveThreads()), 5000));
	}

	/** A recommended card of mine not yet on the phone is fetched and opens with its name. */
	@Test
	public void opensRecommendedCardNotOnThePhone() {
		// bob's card with uvid 3 and type 2 is only in the stored recommendation list. Its title
		// has to come from the server before it can match.
		host.startAs("bob");
		// 推荐列表已存入手机：我的湘菜馆金卡（uvid 3）
		Recommend r = new Recommend();
		r.setType(2);
		r.setOid(3);
		r.setOuid(2);
		r.setImagesrc("/static/vip/v3.png");
		// The row is saved through the helper directly, so the recommendation is on the phone
		// without the list screen ever being opened.
		new FriendRecommendDBHelper(host.app, "friendrecommendDBHelper", null, DWConstants.SQLite_VERSION).save(r);
		Activity card = host.start(new Intent(host.app, UserVIPImageActivity.class).putExtra("uvid", "3").putExtra("type", "2"));
		assertTrue(host.runUntil(() -> "湘菜馆金卡".equals(AppHost.text(card, R.id.title)), 10000));
	}
}
