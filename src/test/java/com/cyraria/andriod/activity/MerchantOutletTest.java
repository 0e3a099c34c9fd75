/*
 * Opens a merchant's outlets from a coupon's detail screen, which DiscountDetailTest.openCoupon
 * reaches by coupon index. It checks the outlet rows, their phone and map buttons, a merchant with
 * no outlets, and a request that cannot be sent. Stubbed coordinates make the outlet query carry
 * the phone's position. Rows are built straight from the adapter so each button's click can be
 * tested on its own.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.util.BaiduMapUtil;

/** A merchant's outlets, from a coupon's "merchant" link. */
@RunWith(RobolectricTestRunner.class)
public class MerchantOutletTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000305");
	}

	@After
	public void tearDown() {
		// The stub coordinates and the static location would otherwise carry over into later
		// tests.
		host.stop();
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
		BaiduMapUtil.location = null;
	}

	private MerchantOutletActivity openOutlets(DiscountDetailViewActivity d) {
		d.findViewById(R.id.discount_merchant).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantOutletActivity, 10000));
		return (MerchantOutletActivity) host.top();
	}

	/** The row as the list shows it (its controls carry their row). */
	private View row(MerchantOutletActivity o, int position) {
		// A null convertView makes the adapter inflate a new row, and the FrameLayout gives it a
		// parent to inflate against.
		return o.adapter.getView(position, null, new FrameLayout(o));
	}

	@Test
	public void listOutletsAndCallOne() {
		// 手机已定位
		System.setProperty("stub.location.latitude", "22.54");
		System.setProperty("stub.location.longitude", "114.05");
		// Coupon 0 belongs to 湘菜馆, which has a single outlet.
		MerchantOutletActivity o = openOutlets(DiscountDetailTest.openCoupon(host, 0));
		assertEquals("湘菜馆", o.merchantTitle.getText().toString());
		assertTrue(host.runUntil(() -> o.mapList.size() == 1, 10000));
		assertEquals("湘菜馆(南山店)", ((Map<?, ?>) o.adapter.getItem(0)).get("mname"));
		assertTrue(host.received("<query xmlns=\"dw:merchant:all:branch\"><mcid>1</mcid><longitude>114.05</longitude><latitude>22.54</latitude>"));
		// A distance is filled in because the phone's position is known.
		assertTrue(((String) ((Map<?, ?>) o.adapter.getItem(0)).get("distance")).length() > 0);
		row(o, 0).findViewById(R.id.mer_tel).performClick();
		// Tapping the phone button starts a dial intent with a tel: address.
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals("tel:0755-10000011", dial.getDataString());
		row(o, 0).findViewById(R.id.mer_img).performClick();
		Intent place = shadowOf(host.app).getNextStartedActivity();
		// Tapping the image opens AddressActivity, named with the outlet's address name.
		assertEquals(AddressActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("湘菜馆(南山店)", place.getStringExtra("addressname"));
	}

	@Test
	public void outletWithoutPlace() {
		// Coupon 3's merchant has two outlets. Outlet 0 has no place, so its image shows the
		// location_null toast instead of opening a map.
		MerchantOutletActivity o = openOutlets(DiscountDetailTest.openCoupon(host, 3));
		assertTrue(host.runUntil(() -> o.mapList.size() == 2, 10000));
		ShadowToast.reset();
		row(o, 0).findViewById(R.id.mer_img).performClick();
		assertEquals(host.app.getString(R.string.location_null), ShadowToast.getTextOfLatestToast());
		// 无电话那行的视图给有电话的门店复用：电话又显示
		View noPhone = row(o, 0);
		assertEquals(View.GONE, noPhone.findViewById(R.id.mer_tel).getVisibility());
		assertEquals(View.VISIBLE, o.adapter.getView(1, noPhone, new FrameLayout(o)).findViewById(R.id.mer_tel).getVisibility());
	}

	@Test
	public void merchantWithoutOutletsAndNoNetwork() {
		// Coupon 1's merchant has no outlets, so the list stays empty and shows not_merchant.
		DiscountDetailViewActivity d = DiscountDetailTest.openCoupon(host, 1);
		MerchantOutletActivity none = openOutlets(d);
		assertTrue(host.runUntil(() -> host.app.getString(R.string.not_merchant)
				.equals(none.emptyView.getText().toString()), 10000));
		// 无网络：请求发不出
		none.onBackPressed();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the outlet query cannot be sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		MerchantOutletActivity unsent = openOutlets(d);
		// Checked with no wait, because the ftp_error text is shown as soon as the request fails
		// to go out.
		assertEquals(host.app.getString(R.string.ftp_error), unsent.emptyView.getText().toString());
	}
}
