/*
 * Covers check-ins at a place, a member's check-in list and nearby notices, all on a logged-in
 * host. The place screen is reached by starting AddressActivity with a name and coordinates, then
 * waiting until VisitorActivity is the screen and has loaded rows. The tests read the public list
 * fields of each screen (visitorMapList, mapList, emptyView) instead of scanning views. Together
 * with the wire queries the host records, these show both what is displayed and what was sent.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.WeakHashMap;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.VisitorNewsDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.Notice;

/**
 * Check in at a place, on the place screen a map control or manor row opens; a user's check-ins and the
 * nearby notices, opened by the broadcasts Main registers for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000077");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void checkIn() {
		host.startAs("alice");
		// 地点：书店，如地图控件打开时所带
		Intent i = new Intent(host.app, AddressActivity.class);
		i.putExtra("addressname", "书店");
		i.putExtra("latitude", 22.540);
		i.putExtra("longitude", 113.950);
		i.putExtra("location", "深圳南山区科技园2号");
		host.start(i);
		// Waits for the place's single existing visitor row, because visitors load asynchronously.
		host.runUntil(() -> host.screen() instanceof VisitorActivity && ((VisitorActivity) host.screen()).visitorMapList.size() > 0, 10000);
		VisitorActivity place = (VisitorActivity) host.screen();
		assertEquals(1, place.visitorMapList.size());
		// With empty input, the click only shows input_info.
		place.findViewById(R.id.btn_checkin).performClick();
		assertEquals(host.app.getString(R.string.input_info), ShadowToast.getTextOfLatestToast());
		StringBuilder tooLong = new StringBuilder();
		for (int n = 0; n < 141; n++)
			tooLong.append('字');
		place.edtInput.setText(tooLong);
		place.findViewById(R.id.btn_checkin).performClick();
		assertEquals(host.app.getString(R.string.news_to_long), ShadowToast.getTextOfLatestToast());
		assertTrue(!host.received("xmlns=\"dw:user:checkin\""));
		place.edtInput.setText("好地方");
		place.findViewById(R.id.btn_checkin).performClick();
		// A successful check-in adds the new entry, so the list grows from 1 to 2 rows.
		host.runUntil(() -> place.visitorMapList.size() == 2, 10000);
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.checkin_succeed)));
		assertTrue(host.received("<address>书店</address>") && host.received("<notice>好地方</notice>"));
		assertEquals(2, place.visitorMapList.size());
		// 附近动态里有刚发的签到和它的地点
		host.top().finish();
		host.app.sendBroadcast(new Intent("NearbyNoticeActivity"));
		host.runUntil(() -> host.screen() instanceof NearbyNoticeActivity && ((NearbyNoticeActivity) host.screen()).mapList.size() == 3, 10000);
		// The nearby list is expected to hold 3 entries, with the new check-in last at index 2.
		WeakHashMap<String, Object> sent = ((NearbyNoticeActivity) host.screen()).mapList.get(2);
		assertEquals("好地方", sent.get("user_nearbynotice_notice"));
		// The address is shown as username@place.
		assertEquals("alice@书店", sent.get("user_nearbynotice_address"));
	}

	@Test
	public void userCheckins() {
		host.startAs("alice");
		host.app.sendBroadcast(new Intent("UserCheckinsActivity").putExtra("username", "bob"));
		host.runUntil(() -> host.screen() instanceof UserCheckinsActivity && ((UserCheckinsActivity) host.screen()).mapList.size() == 2, 10000);
		UserCheckinsActivity checkins = (UserCheckinsActivity) host.screen();
		assertEquals("bob@湘菜馆", checkins.mapList.get(0).get("user_usercheckins_address"));
		assertEquals("bob@书店", checkins.mapList.get(1).get("user_usercheckins_address"));
		// 列表头占第 0 行
		checkins.getListView().performItemClick(null, 2, 0);
		host.runUntil(() -> host.screen() instanceof VisitorActivity && ((VisitorActivity) host.screen()).visitorMapList.size() > 0, 10000);
		VisitorActivity place = (VisitorActivity) host.screen();
		assertEquals("书店", place.addressname);
		assertEquals("书很多", place.visitorMapList.get(0).get("user_notice"));
	}

	@Test
	public void placeWithoutVisitors() {
		host.startAs("alice");
		Intent i = new Intent(host.app, AddressActivity.class);
		i.putExtra("addressname", "影城");
		i.putExtra("latitude", 22.538);
		i.putExtra("longitude", 114.118);
		host.start(i);
		host.runUntil(() -> host.screen() instanceof VisitorActivity
				&& host.app.getString(R.string.no_visitor).equals(((VisitorActivity) host.screen()).emptyView.getText().toString()), 10000);
		assertEquals(host.app.getString(R.string.no_visitor), ((VisitorActivity) host.screen()).emptyView.getText().toString());
	}

	/** A place opened again with a page of its visitors stored; "more" asks the next ten. */
	@Test
	public void placeOpenedAgainAsksNextPage() {
		host.startAs("alice");
		// 手机上已存有书店的一页访客
		VisitorNewsDBHelper stored = new VisitorNewsDBHelper(host.app, "visitorsDBHelper", null, DWConstants.SQLite_VERSION);
		for (int n = 0; n < 10; n++) {
			Notice visit = new Notice();
			visit.setUid(2);
			visit.setUsername("bob");
			visit.setContent("来过" + n);
			visit.setCreated(new Date());
			stored.save(visit, "22.54", "113.95", "书店", "深圳南山区科技园2号");
		}
		Intent i = new Intent(host.app, AddressActivity.class);
		i.putExtra("addressname", "书店");
		i.putExtra("latitude", 22.540);
		i.putExtra("longitude", 113.950);
		host.start(i);
		host.runUntil(() -> host.screen() instanceof VisitorActivity, 5000);
		VisitorActivity place = (VisitorActivity) host.screen();
		// All ten stored rows show without waiting on the network.
		assertEquals(10, place.visitorMapList.size());
		((View) ReflectionHelpers.getField(place.lv, "mFootView")).performClick();
		// The next request covers rows 10 to 19, the ten after the stored 0 to 9.
		assertTrue(host.runUntil(() -> host.received("xmlns=\"dw:address:notice\"", "<startRow>10</startRow><endRow>19</endRow>"), 10000));
	}
}
