/*
 * Tests the special discount list reached through the merchant tab's popup menu. setUp clears the
 * device location, so the query to the server must carry the app's default coordinates. The query
 * asks for rows 0 to 9. The list's first data row sits at adapter position 1.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.ui.PopMenuRadio;

/** Special discounts (Merchant ▸ btn_3). */
@RunWith(RobolectricTestRunner.class)
public class SpecialDiscountTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000306");
		// 手机没有定位
		System.clearProperty("stub.location.latitude");
		// BaiduMapUtil.location is static; clearing it keeps a position from an earlier test out
		// of the query.
		BaiduMapUtil.location = null;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listSpecialDiscounts() {
		host.startAs("alice");
		((PopMenuRadio) host.top().findViewById(R.id.radio_merchant)).performClick();
		// The tab opens a popup window, and its content view holds btn_3.
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_3).performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof SpecialDiscountActivity
				&& ((SpecialDiscountActivity) host.screen()).mapList.size() == 1, 10000));
		SpecialDiscountActivity s = (SpecialDiscountActivity) host.screen();
		// 第0行是下拉刷新的头
		Map<?, ?> row = (Map<?, ?>) s.getListView().getAdapter().getItem(1);
		assertEquals("湘菜馆", row.get("mname"));
		assertEquals("招牌菜特价", row.get("title"));
		// 无定位时用默认位置
		assertTrue(host.received(
				"<query xmlns=\"dw:special:discount\"><longitude>114.025974</longitude><latitude>22.546054</latitude>"
						+ "<startRow>0</startRow><endRow>9</endRow></query>"));
	}
}
