/*
 * Opens coupon detail screens from a hot poster's merchant discount list and checks viewing,
 * activating, keeping, and a stored coupon the server no longer has. openCoupon is shared with
 * FavoritesTest. Actions are confirmed through toasts, button enabled states, and the items the
 * host's backend recorded. The last test saves a favourite straight into the local database, then
 * opens it from the favourites list.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.DiscountFavoritesDBHelper;
import com.cyraria.andriod.ui.PopMenuRadio;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.MerchantDiscount;

/** A coupon's detail screen, from a merchant's discount list. */
@RunWith(RobolectricTestRunner.class)
public class DiscountDetailTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000303");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Home, the hot poster at this position, then the merchant's first discount. */
	static DiscountDetailViewActivity openCoupon(AppHost host, int poster) {
		NearbyDiscountActivity m = NearbyDiscountTest.openFromPoster(host, poster);
		assertTrue(host.runUntil(() -> m.mapList.size() > 0 && m.merchant.getName() != null, 10000));
		m.getListView().performItemClick(null, 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof DiscountDetailViewActivity, 10000));
		return (DiscountDetailViewActivity) host.top();
	}

	@Test
	public void viewCoupon() {
		DiscountDetailViewActivity d = openCoupon(host, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.discount_setView).getVisibility());
		assertEquals(host.app.getString(R.string.couponsname) + "午餐八折", text(d, R.id.merchant_name));
		assertEquals("工作日午餐八折", text(d, R.id.discount_info));
		assertTrue(text(d, R.id.by_date).startsWith(host.app.getString(R.string.end_time)));
		// Opening the detail must send a stats query with uid 1, type 1 and oid 1.
		assertTrue(host.runUntil(() -> host.received(
				"<query xmlns=\"dw:user:stats\"><uid>1</uid><type>1</type><oid>1</oid>"), 5000));
	}

	@Test
	public void activateCoupon() {
		// Poster 3 leads to the coupon with mcdid 4 that the consume record checks below.
		DiscountDetailViewActivity d = openCoupon(host, 3);
		Button activate = (Button) d.findViewById(R.id.discount_activation);
		assertTrue(activate.isEnabled());
		// 取消：什么也不发送
		activate.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.discount_active_q), shadowOf(ask).getMessage().toString());
		// Cancelling leaves the consume list empty even after 300 ms of looper time.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(300);
		assertTrue(host.backend.items("dw:user:consume").isEmpty());
		// 确认：激活并显示条码
		activate.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.app.getString(R.string.discount_actived_succeed)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Confirming records exactly this consume item for uid 1 and mcdid 4. The screen then
		// shows the barcode and disables activation, so the coupon cannot be activated twice.
		Map<String, String> consume = host.backend.items("dw:user:consume").get(0);
		assertEquals("1", consume.get("uid"));
		assertEquals("4", consume.get("mcdid"));
		assertEquals("800004", text(d, R.id.barcode_text));
		assertEquals(View.VISIBLE, d.findViewById(R.id.barcode).getVisibility());
		assertFalse(activate.isEnabled());
	}

	@Test
	public void keepCoupon() {
		DiscountDetailViewActivity d = openCoupon(host, 0);
		Button keep = (Button) d.findViewById(R.id.discount_deliver);
		// Reset first, so the latest toast can only come from this keep click.
		ShadowToast.reset();
		keep.performClick();
		assertEquals(host.app.getString(R.string.add_favorites_done), ShadowToast.getTextOfLatestToast());
		assertFalse(keep.isEnabled());
		// 再次打开：已收藏，按钮不可用
		d.onBackPressed();
		((NearbyDiscountActivity) host.screen()).getListView().performItemClick(null, 1, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof DiscountDetailViewActivity && host.top() != d, 10000));
		assertFalse(host.top().findViewById(R.id.discount_deliver).isEnabled());
	}

	@Test
	public void keptCouponGoneFromServerCloses() {
		host.startAs("alice");
		// 早先收藏、服务器上已没有的优惠券
		MerchantDiscount gone = new MerchantDiscount();
		// Mcdid 99 is saved only locally.
		gone.setMcdid(99);
		gone.setMcid(1);
		gone.setProductName("已下架");
		gone.setType(0);
		gone.setOriginalPrice(10.0);
		gone.setDiscountPrice(8.0);
		new DiscountFavoritesDBHelper(host.app, "discountFavoritesDBHelper", null, DWConstants.SQLite_VERSION)
				.save(gone, "1", "1", "1");
		// The Mine radio opens a popup window, and btn_1 in it leads to the favourites list.
		PopMenuRadio mine = (PopMenuRadio) host.top().findViewById(R.id.radio_register);
		mine.performClick();
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1).performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof FavoritesDiscountActivity, 10000));
		((FavoritesDiscountActivity) host.screen()).getListView().performItemClick(null, 0, 0);
		// The details request for mcdid 99 fails with the internet_error toast.
		assertTrue(host.runUntil(() -> host.app.getString(R.string.internet_error)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(host.received("<mcdid>99</mcdid>", "dw:merchant:discount:details"));
		// The detail screen, last in host.activities, closes itself after the failure.
		assertTrue(host.activities.get(host.activities.size() - 1).isFinishing());
	}
}
