package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.rows;
import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;

/** C14-C15: Hong Kong discounts, from the merchant grid's fifth tile (the grid's own start is not derivable). */
@RunWith(RobolectricTestRunner.class)
public class HongKongTest {
	static final String DEVICE = "860000000000141";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private HongKongActivity openHongKong(int rows) {
		host.startAs("alice");
		host.app.sendBroadcast(new Intent("merchant_tab"));
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantGripViewActivity, 5000));
		((MerchantGripViewActivity) host.screen()).merchantGridview.performItemClick(null, 4, 4);
		assertTrue(host.runUntil(() -> host.screen() instanceof HongKongActivity
				&& rows(((HongKongActivity) host.screen()).getListView(), R.id.mname).size() == rows, 10000));
		return (HongKongActivity) host.screen();
	}

	@Test
	public void hongKongTileListsDiscountsAndFiltersByCategory() {
		HongKongActivity hk = openHongKong(2);
		ListView lv = hk.getListView();
		assertEquals(Arrays.asList("港岛书局", "港式茶餐厅"), rows(lv, R.id.mname));
		assertTrue(host.received("dw:merchant:hk:discount"));

		// 分类从本地重新加载：购物
		Button range = (Button) hk.findViewById(R.id.top_range);
		range.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(host.app.getString(R.string.hk_list2), range.getText().toString());
		assertEquals(Arrays.asList("港岛书局"), rows(lv, R.id.mname));

		// 空分类：酒店
		range.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(0, rows(lv, R.id.mname).size());
		assertEquals(host.app.getString(R.string.hongkong_special_null), ((TextView) lv.getEmptyView()).getText().toString());

		// 取消不改变分类
		range.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(host.app.getString(R.string.hk_list3), range.getText().toString());
		assertEquals(0, rows(lv, R.id.mname).size());
	}

	@Test
	public void serverUnreachableShowsHongKongError() {
		host.startAs("alice");
		host.app.sendBroadcast(new Intent("merchant_tab"));
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantGripViewActivity, 5000));
		host.backend.stop();
		((MerchantGripViewActivity) host.screen()).merchantGridview.performItemClick(null, 4, 4);
		assertTrue(host.runUntil(() -> host.screen() instanceof HongKongActivity, 5000));
		ListView lv = ((HongKongActivity) host.screen()).getListView();
		assertTrue(host.runUntil(() -> host.app.getString(R.string.hk_internet_error)
				.equals(((TextView) lv.getEmptyView()).getText().toString()), 30000));
	}

	@Test
	public void hongKongRowOpensDetail() {
		HongKongActivity hk = openHongKong(2);
		hk.getListView().performItemClick(null, 2, 2);
		assertTrue(host.runUntil(() -> host.screen() instanceof HongKongDetailViewActivity, 5000));
		HongKongDetailViewActivity d = (HongKongDetailViewActivity) host.screen();
		assertEquals("港式茶餐厅", text(d, R.id.h_discount_mname));
		assertEquals("下午茶八折", text(d, R.id.dis_title));
		assertEquals("下午茶套餐八折", text(d, R.id.h_discount_ds));
		assertEquals(host.app.getString(R.string.hk_add) + "香港铜锣湾5号", text(d, R.id.h_discount_address));
		assertEquals(host.app.getString(R.string.hk_end_time) + "2027-12-31", text(d, R.id.h_discount_endtime));
		// 统计：类型3，对象为优惠ID
		assertTrue(host.runUntil(() -> host.received("dw:user:stats", "<type>3</type>", "<oid>2</oid>"), 10000));

		d.findViewById(R.id.h_discount_telephone).performClick();
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:852-10000005"), dial.getData());

		// 图片下载后点击放大
		assertTrue(host.runUntil(() -> d.cacheDir != null && d.cacheDir.exists(), 10000));
		d.findViewById(R.id.h_discount_img).performClick();
		Intent zoom = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(new java.io.File(zoom.getStringExtra("path")).isFile());

		assertEquals(host.app.getString(R.string.hk_internet) + "www.hk-teahouse.example", text(d, R.id.h_textMcUrl));
		d.findViewById(R.id.h_textMcUrl).performClick();
		Intent web = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.hk-teahouse.example"), web.getData());
	}
}
