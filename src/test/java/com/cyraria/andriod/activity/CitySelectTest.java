/*
 * Covers city choice from settings item 3 and the first run after the intro pages. located puts a
 * location fix into JVM system properties, and tearDown clears them so that no later test inherits
 * the fix. row finds a city's position in the select list's adapter. Both tests end on the hot tab
 * of a main tab activity, then read the saved city back through CityUtil.selectCityValue.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.util.CityUtil;

/** Choosing the city from settings item 3. */
@RunWith(RobolectricTestRunner.class)
public class CitySelectTest {
	static final String DEVICE = "860000000000024";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
		// Clears every property set by located, even in tests that never called it. Clearing an
		// unset property has no effect.
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
		System.clearProperty("stub.location.address");
	}

	/** The device's location fix (the location service stand-in reads it). */
	private static void located() {
		// Gives the coordinates and a full address. The header later shows the city taken from
		// this fix.
		System.setProperty("stub.location.latitude", "22.546");
		System.setProperty("stub.location.longitude", "114.025");
		System.setProperty("stub.location.address", "广东省深圳市福田区深南大道1号");
	}

	/**
	 * Scans the adapter from the top and counts only ContentValues items, so items of any other
	 * type never match. Returns the first position whose "name" equals city, or -1 when none does.
	 */
	private static int row(ListView list, String city) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof ContentValues && city.equals(((ContentValues) item).getAsString("name"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void choosingACityReturnsToTheHotTab() {
		located();
		Activity main = host.startAs("alice");
		SettingsTest.item(SettingsTest.settings(host), 3);
		assertTrue(host.runUntil(() -> host.top() instanceof UserCitySelectActivity, 5000));
		Activity select = host.top();
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// Waits until the located-city header is shown, so the list is filled before row() scans
		// it.
		assertTrue(host.runUntil(() -> select.findViewById(R.id.city_header_text).isShown(), 5000));
		int p = row(list, "广州");
		assertTrue(p >= 0);
		// Builds a fresh row view for position p to check the label the adapter produces.
		TextView name = (TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.name);
		assertEquals("广州", name.getText().toString());
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		assertTrue(host.runUntil(() -> host.top() instanceof MainPageTabActivity && host.onScreen(HotRecommendTabActyivity.class), 10000));
		// Choosing a city returns to a new tab activity, not the main screen the test started
		// with.
		assertNotSame(main, host.top());
		assertEquals("广州", CityUtil.selectCityValue(host.top()));
	}

	@Test
	public void firstRunOffersTheLocatedCity() {
		located();
		// 新设备：引导页到最后一页，游客注册后先选城市
		StartTest.swipeIntro(host);
		// Up to 30 s, because guest registration runs between the intro and the city screen.
		assertTrue(host.runUntil(() -> host.top() instanceof UserCitySelectActivity, 30000));
		Activity select = host.top();
		TextView header = (TextView) select.findViewById(R.id.city_header_text);
		assertTrue(host.runUntil(() -> header.isShown(), 5000));
		// The header text is the now_map_city string followed by the city taken from the located
		// address.
		assertEquals(host.app.getString(R.string.now_map_city) + "深圳", header.getText().toString());
		((View) header.getParent()).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MainPageTabActivity && host.onScreen(HotRecommendTabActyivity.class), 10000));
		assertEquals("深圳", CityUtil.selectCityValue(host.top()));
	}
}
