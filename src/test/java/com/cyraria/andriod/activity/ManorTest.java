/*
 * Reaches the manors and medals screens from a user's profile (Settings, item 1, then a header
 * button). It checks the lists those screens fill from the seed and the requests the host records.
 * alice has one manor and one medal; carol has no manors. Each test gets a fresh host in setUp,
 * which is stopped in tearDown.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;

/** Manors and medals from my profile; a manor's place and its visitors. */
@RunWith(RobolectricTestRunner.class)
public class ManorTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000076");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Settings → my profile → the header button. */
	private void openFromProfile(String user, int button) {
		// Uses SettingsTest's helpers to open the settings list and tap item 1, which leads to
		// UserInfoActivity.
		host.startAs(user);
		SettingsTest.item(SettingsTest.settings(host), 1);
		// The result of the wait is not checked here; if the profile never opens, the click on the
		// next line fails instead.
		host.runUntil(() -> host.screen() instanceof UserInfoActivity, 5000);
		host.screen().findViewById(button).performClick();
	}

	@Test
	public void manorsOpenTheirPlace() {
		openFromProfile("alice", R.id.mainpage_manor);
		// Waits for both the screen and a non-empty list, because the manors arrive after the
		// screen opens.
		host.runUntil(() -> host.screen() instanceof UserManorActivity && ((UserManorActivity) host.screen()).mapList.size() > 0, 10000);
		UserManorActivity manors = (UserManorActivity) host.screen();
		assertEquals(1, manors.mapList.size());
		assertEquals("书店", manors.mapList.get(0).get("addressname"));
		// 地点页面：访客列表
		manors.getListView().performItemClick(null, 1, 1);
		host.runUntil(() -> host.screen() instanceof VisitorActivity && ((VisitorActivity) host.screen()).visitorMapList.size() > 0, 10000);
		VisitorActivity place = (VisitorActivity) host.screen();
		assertEquals("书很多", place.visitorMapList.get(0).get("user_notice"));
		assertEquals(1, place.visitorMapList.size());
		// Opening the place must have sent both the dynamic-info query and the notice query.
		assertTrue(host.received("xmlns=\"dw:address:dynamic:info\"") && host.received("xmlns=\"dw:address:notice\""));
	}

	@Test
	public void noManors() {
		openFromProfile("carol", R.id.mainpage_manor);
		// With no manors the list stays empty, so the wait is on the empty view's text becoming
		// the no_manor string.
		host.runUntil(() -> host.screen() instanceof UserManorActivity
				&& host.app.getString(R.string.no_manor).equals(((UserManorActivity) host.screen()).emptyView.getText().toString()), 10000);
		assertEquals(host.app.getString(R.string.no_manor), ((UserManorActivity) host.screen()).emptyView.getText().toString());
	}

	@Test
	public void medals() {
		openFromProfile("alice", R.id.mainpage_medal);
		host.runUntil(() -> host.screen() instanceof MedalActivity && ((MedalActivity) host.screen()).mapList.size() > 0, 10000);
		MedalActivity medals = (MedalActivity) host.screen();
		GridView grid = medals.medalGridview;
		// The grid adapter holds exactly one tile, matching the single entry in mapList.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("新人", medals.mapList.get(0).get("ItemText"));
		// Both the user's medals and the system's medal list must have been requested.
		assertTrue(host.received("xmlns=\"dw:user:medal\"") && host.received("xmlns=\"dw:system:medal\""));
	}
}
