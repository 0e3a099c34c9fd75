/*
 * Starts NearbyActivity for a signed-in user with a keyword and checks that places come ten to a
 * page, nearest first, each with its distance in info. Tapping a row opens VisitorActivity for
 * that place. Clicking loadingLayout asks for the next page, and the list's footer is removed once
 * a page comes back short or empty, which both tests wait on.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;

/**
 * Places nearby that match a keyword, nearest first, from Google's place search. Nothing in the app starts
 * NearbyActivity: the test starts it by intent with the keyword as extra "key".
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000251");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void placesNearestFirstOpenTheirPlace() {
		host.startAs("alice");
		NearbyActivity nearby = (NearbyActivity) host.start(new Intent(host.app, NearbyActivity.class).putExtra("key", "福田"));
		ListView lv = nearby.getListView();
		// The first page holds ten places.
		assertTrue(host.runUntil(() -> nearby.myList.size() == 10, 10000));
		// 默认位置在深南大道上
		assertEquals("湘菜馆", nearby.myList.get(0).get("addressname"));
		// Distances under a kilometre show in metres; farther ones show in kilometres with one
		// decimal, as 1.1公里.
		assertEquals("100米", nearby.myList.get(0).get("info"));
		assertEquals("香蜜湖", nearby.myList.get(1).get("addressname"));
		assertEquals("1.1公里", nearby.myList.get(1).get("info"));
		// 下一页只有一个地点：照样列出，不足一页，没有更多
		nearby.loadingLayout.performClick();
		// No footer means no more pages; the single extra place was still added, 11 in all.
		assertTrue(host.runUntil(() -> lv.getFooterViewsCount() == 0, 10000));
		assertEquals(11, nearby.myList.size());
		// Position 1 is 香蜜湖, the second place, so no header row sits before the places here.
		lv.performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.screen() instanceof VisitorActivity, 10000));
		assertEquals("香蜜湖", ((VisitorActivity) host.screen()).addressname);
	}

	/** Ten places hold "路": the page after the first full one is empty, and the footer goes. */
	@Test
	public void emptyNextPageRemovesFooter() {
		host.startAs("alice");
		NearbyActivity nearby = (NearbyActivity) host.start(new Intent(host.app, NearbyActivity.class).putExtra("key", "路"));
		assertTrue(host.runUntil(() -> nearby.myList.size() == 10, 10000));
		nearby.loadingLayout.performClick();
		assertTrue(host.runUntil(() -> nearby.getListView().getFooterViewsCount() == 0, 10000));
		// An empty page adds nothing to the list.
		assertEquals(10, nearby.myList.size());
	}
}
