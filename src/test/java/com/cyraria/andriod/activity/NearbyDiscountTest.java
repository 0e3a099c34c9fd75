/*
 * Opens a merchant's discount screen by tapping a poster in the hot-discount gallery, then checks
 * the discount list, the queries the screen sent, and the favourite, call and address buttons.
 * openFromPoster is static so other tests can reach the screen the same way. loaded waits for the
 * merchant's title and first discounts before any check. Poster position picks the merchant: 0 is
 * 湘菜馆, 3 is 茶馆, and 4 is a branch the server has no merchant record for.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** A merchant's discounts, reached from a hot poster. */
@RunWith(RobolectricTestRunner.class)
public class NearbyDiscountTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000302");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Home, then a tap on the hot poster at this position. */
	static NearbyDiscountActivity openFromPoster(AppHost host, int poster) {
		HotMerchantDiscountAcitivyt hot = HotDiscountTest.hot(host);
		// The poster index is passed as both position and id; the view passed is the gallery's
		// selected one.
		hot.galleryFlow.performItemClick(hot.galleryFlow.getSelectedView(), poster, poster);
		assertTrue(host.runUntil(() -> host.screen() instanceof NearbyDiscountActivity, 10000));
		return (NearbyDiscountActivity) host.screen();
	}

	private void loaded(NearbyDiscountActivity m, String name) {
		// Title and discounts come from separate queries, so both must be in before any check.
		assertTrue(host.runUntil(() -> name.equals(m.textTitle.getText().toString()) && m.mapList.size() > 0, 10000));
	}

	private String toastAfter(Runnable click) {
		// Clears earlier toasts, so a click that shows none yields null instead of an older text.
		ShadowToast.reset();
		click.run();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsMerchantDiscounts() {
		NearbyDiscountActivity m = openFromPoster(host, 0);
		loaded(m, "湘菜馆");
		// 第0行是下拉刷新的头
		assertEquals(2, m.getListView().getAdapter().getCount());
		// So exactly one discount is listed, read at position 1.
		assertEquals("午餐八折", ((Map<?, ?>) m.getListView().getAdapter().getItem(1)).get("info"));
		// The first page asks for rows 0 to 9, ten discounts.
		assertTrue(host.received("<query xmlns=\"dw:merchant:discount\"><mcid>1</mcid><version>1.5</version><startRow>0</startRow><endRow>9</endRow></query>"));
		assertTrue(host.received("<query xmlns=\"dw:merchant\"><mcid>1</mcid>"));
		assertTrue(host.received("<query xmlns=\"dw:user:stats\"><uid>1</uid><type>7</type><oid>1</oid>"));
	}

	@Test
	public void buttonsWaitForMerchantInfo() {
		// 服务器查不到该分店的商户信息
		NearbyDiscountActivity m = openFromPoster(host, 4);
		// The discounts still load when the merchant query fails with internet_error.
		assertTrue(host.runUntil(() -> host.app.getString(R.string.internet_error)
				.equals(ShadowToast.getTextOfLatestToast()) && m.mapList.size() > 0, 10000));
		// Without merchant info, favourite and call both answer replay_merchant instead of acting.
		assertEquals(host.app.getString(R.string.replay_merchant), toastAfter(() -> m.addFavoriesBtn.performClick()));
		assertEquals(host.app.getString(R.string.replay_merchant), toastAfter(() -> m.makeCallFoodBtn.performClick()));
	}

	@Test
	public void favourMerchantOnce() {
		NearbyDiscountActivity m = openFromPoster(host, 0);
		loaded(m, "湘菜馆");
		assertEquals(host.app.getString(R.string.add_favorites_done),
				toastAfter(() -> m.addFavoriesBtn.performClick()));
		// A second favourite of the same merchant is refused with have_favorites.
		assertEquals(host.app.getString(R.string.have_favorites),
				toastAfter(() -> m.addFavoriesBtn.performClick()));
	}

	@Test
	public void callMerchantAndMissingAddress() {
		NearbyDiscountActivity m = openFromPoster(host, 0);
		loaded(m, "湘菜馆");
		m.makeCallFoodBtn.performClick();
		// Call does not dial by itself; it starts the dialer with the merchant's number.
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-10000001", dial.getDataString());
		// 该商户没有地址名称
		assertEquals(host.app.getString(R.string.address_error),
				toastAfter(() -> m.merchantAddressBtn.performClick()));
	}

	@Test
	public void locateMerchantWithoutPhone() {
		NearbyDiscountActivity m = openFromPoster(host, 3);
		loaded(m, "茶馆");
		// 茶馆 has no phone, so call answers no_call, yet its address opens AddressActivity with the
		// name and latitude.
		assertEquals(host.app.getString(R.string.no_call), toastAfter(() -> m.makeCallFoodBtn.performClick()));
		m.merchantAddressBtn.performClick();
		Intent place = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("茶馆", place.getStringExtra("addressname"));
		assertEquals(22.536, place.getDoubleExtra("latitude", 0), 1e-9);
	}
}
