/*
 * Robolectric tests for the Hong Kong discount list reached from the merchant grid, covering
 * category filtering, paging through the footer, an unreachable server and the detail screen. Each
 * test gets a fresh AppHost built from the seed with this class's device id, and tearDown stops
 * whichever host is current at the end. openHongKong logs alice in, broadcasts "merchant_tab" to
 * bring up the grid, clicks its fifth tile and waits until the list holds the expected number of
 * rows, so every later assertion runs on a loaded list. List positions are one ahead of row
 * indexes: position 1 opens the first row, 港岛书局, and position 2 opens the second.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.rows;
import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;

/** Hong Kong discounts, from the merchant grid's fifth tile (nothing in the app starts the grid itself). */
@RunWith(RobolectricTestRunner.class)
public class HongKongTest {
	static final String DEVICE = "860000000000141";
	AppHost host;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// A new host for every test, started from the shared seed data with this class's device
		// id.
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Waits on the R.id.mname row count, not just the screen, so the caller must pass the count
	 * the backend data yields: 2 with the seed, 20 with the 21-offer seed, or the wait fails.
	 */
	private HongKongActivity openHongKong(int rows) {
		host.startAs("alice");
		host.app.sendBroadcast(new Intent("merchant_tab"));
		// The grid must be showing before its tile is clicked; item 4 is the fifth tile, counting
		// from zero.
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
		// The range button opens a choice dialog; picking item 2 sets the button text to hk_list2
		// and leaves one row.
		range.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(host.app.getString(R.string.hk_list2), range.getText().toString());
		assertEquals(Arrays.asList("港岛书局"), rows(lv, R.id.mname));

		// 空分类：酒店
		range.performClick();
		// Item 3 is a category with no offers, so the list falls back to its empty view showing
		// hongkong_special_null.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(0, rows(lv, R.id.mname).size());
		assertEquals(host.app.getString(R.string.hongkong_special_null), ((TextView) lv.getEmptyView()).getText().toString());

		// 取消不改变分类
		range.performClick();
		// The negative button keeps the earlier choice, item 3, so the label stays hk_list3 and
		// the list stays empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(host.app.getString(R.string.hk_list3), range.getText().toString());
		assertEquals(0, rows(lv, R.id.mname).size());
	}

	/** 全部 with 21 offers: the first opening reads rows 0-9 and 10-19, both full pages, so the footer offers the 21st. */
	@Test
	public void fullPagesKeepTheMoreFooter() throws Exception {
		File dir = tmp.newFolder("data");
		// The builder starts with the marker itself, so replace() keeps key="hid"> in place and
		// puts the generated offers right after it.
		StringBuilder offers = new StringBuilder("key=\"hid\">");
		// hid 3 to 21 adds 19 offers, which with the seed's two make 21: two full 10-row pages
		// plus one.
		for (int hid = 3; hid <= 21; hid++) {
			offers.append("<merchantHKDiscount><hid>" + hid + "</hid><cid>4</cid><mname>港店" + hid + "</mname><productName>九折</productName></merchantHKDiscount>");
		}
		// 数据另存一处，文件仍取种子旁的 files
		Path files = new File(AppHost.SEED).getAbsoluteFile().toPath().resolveSibling("files");
		String seed = new String(Files.readAllBytes(new File(AppHost.SEED).toPath()), StandardCharsets.UTF_8).replace("key=\"hid\">", offers)
				.replace("files=\"files\"", "files=\"" + dir.toPath().relativize(files) + "\"");
		Files.write(new File(dir, "backend.xml").toPath(), seed.getBytes(StandardCharsets.UTF_8));
		// The setUp host is stopped before its replacement is built; tearDown then stops the new
		// one.
		host.stop();
		host = new AppHost(new File(dir, "backend.xml").getPath(), DEVICE);
		// Only 20 rows appear at first, the two full pages 0-9 and 10-19.
		ListView lv = openHongKong(20).getListView();
		assertEquals(1, lv.getFooterViewsCount());
		((View) ReflectionHelpers.getField(lv, "mFootView")).performClick();
		assertTrue(host.runUntil(() -> rows(lv, R.id.mname).size() == 21, 10000));
	}

	@Test
	public void serverUnreachableShowsHongKongError() {
		host.startAs("alice");
		host.app.sendBroadcast(new Intent("merchant_tab"));
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantGripViewActivity, 5000));
		// The backend is stopped only after the grid has shown, so the failure hits the discount
		// request rather than the grid.
		host.backend.stop();
		((MerchantGripViewActivity) host.screen()).merchantGridview.performItemClick(null, 4, 4);
		assertTrue(host.runUntil(() -> host.screen() instanceof HongKongActivity, 5000));
		ListView lv = ((HongKongActivity) host.screen()).getListView();
		// The error lands in the list's empty view; this wait allows 30 s, longer than the others.
		assertTrue(host.runUntil(() -> host.app.getString(R.string.hk_internet_error)
				.equals(((TextView) lv.getEmptyView()).getText().toString()), 30000));
	}

	/** An offer with no dates still shows its phone. */
	@Test
	public void offerWithoutDatesShowsPhone() {
		openHongKong(2).getListView().performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.screen() instanceof HongKongDetailViewActivity, 5000));
		HongKongDetailViewActivity d = (HongKongDetailViewActivity) host.screen();
		assertEquals("港岛书局", text(d, R.id.h_discount_mname));
		// The phone is shown behind the call_merchant label and stays visible even though this
		// offer has no dates.
		assertEquals(host.app.getString(R.string.call_merchant) + "852-10000004", text(d, R.id.h_discount_telephone));
		assertEquals(View.VISIBLE, d.findViewById(R.id.h_discount_telephone).getVisibility());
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

		// getNextStartedActivity takes started intents in order, so the dial, zoom and web intents
		// are each read right after their own click.
		d.findViewById(R.id.h_discount_telephone).performClick();
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:852-10000005"), dial.getData());

		// 图片下载后点击放大
		assertTrue(host.runUntil(() -> d.cacheDir != null && d.cacheDir.exists(), 10000));
		// The image is clicked only once cacheDir exists, so the zoom intent's path extra names a
		// file that has been downloaded.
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
