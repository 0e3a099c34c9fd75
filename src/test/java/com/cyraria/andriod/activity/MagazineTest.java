/*
 * Robolectric tests for a merchant's magazine list reached from the magazine row of dora's card,
 * and for the magazine detail screen. openMagazines opens dora's VIP list and card, clicks the
 * magazine row and waits for the first ten rows. The tests then page with the footer, open a
 * magazine and toggle its text, tap the header row, and open a magazine that fails to load. Row
 * positions start at 1 because position 0 is a header.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.find;
import static com.cyraria.andriod.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.DBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.util.DWConstants;

/** A merchant's magazines, from the magazine row (item 103) of dora's card (Mine▸btn_2 → card). */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {
	static final String DEVICE = "860000000000171";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private MagazineActicity openMagazines() {
		MyVipActivity vip = MyVipTest.openMyVip(host, "dora", 1);
		Activity card = VipCardTest.openCard(host, vip, "湘菜馆会员卡", "电子杂志:本店杂志");
		VipCardTest.click(card.getWindow().getDecorView(), "电子杂志:本店杂志");
		// The wait needs ten rows, the first full page; an 11th only comes through the footer.
		assertTrue(host.runUntil(() -> host.top() instanceof MagazineActicity
				&& rows(((MagazineActicity) host.top()).getListView(), R.id.magezine_name).size() == 10, 10000));
		return (MagazineActicity) host.top();
	}

	@Test
	public void cardMagazineRowListsMagazinesByPage() {
		MagazineActicity list = openMagazines();
		ListView lv = list.getListView();
		assertEquals(Arrays.asList("春季菜单", "夏季菜单", "秋季菜单"), rows(lv, R.id.magezine_name).subList(0, 3));
		assertTrue(host.received("dw:merchant:magazine", "<mcid>1</mcid>", "<startRow>0</startRow>"));
		// “更多”取下一页
		((View) ReflectionHelpers.getField(lv, "mFootView")).performClick();
		// The footer click loads the 11th row and sends a request starting at row 10.
		assertTrue(host.runUntil(() -> rows(lv, R.id.magezine_name).size() == 11, 10000));
		assertEquals("新品速递", rows(lv, R.id.magezine_name).get(10));
		assertTrue(host.received("dw:merchant:magazine", "<startRow>10</startRow>"));
	}

	@Test
	public void magazineOpensPagesAndToggleText() {
		MagazineActicity list = openMagazines();
		list.getListView().performItemClick(null, 2, 2);
		// 统计14记下所开杂志（夏季菜单）的ID
		new SystemStatsOperateDBHelper(host.app, "SystemStatsOperateDBHelper", null, DWConstants.SQLite_VERSION);
		// A stats record of type 14 holds the opened magazine's id, 2 for the second row.
		Cursor stat = DBHelper.db.rawQuery("select otherid from SystemStatsOperateDBHelper where type = ?", new String[] { "14" });
		assertTrue(stat.moveToFirst());
		assertEquals("2", stat.getString(0));
		stat.close();
		assertTrue(host.runUntil(() -> host.top() instanceof MagazineDetailViewActivity
				&& ((Gallery) host.top().findViewById(R.id.vip_gallery)).getAdapter() != null
				&& find(host.top().getWindow().getDecorView(), "夏季新菜") != null, 10000));
		Activity d = host.top();
		// The opened magazine has two pages in its gallery.
		assertEquals(2, ((Gallery) d.findViewById(R.id.vip_gallery)).getAdapter().getCount());
		assertNotNull(find(d.getWindow().getDecorView(), "剁椒鱼头全新上市"));
		// 第一页的文字在下方：按钮显示、再按隐藏
		View bottom = d.findViewById(R.id.btn_bottom);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// The first click shows linear_bottom and the second hides it again.
		bottom.performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_bottom).getVisibility());
		bottom.performClick();
		assertEquals(View.GONE, d.findViewById(R.id.linear_bottom).getVisibility());
	}

	@Test
	public void headerRowTapStaysOnList() {
		MagazineActicity list = openMagazines();
		// Position 0 is the header, so after 300 ms the list is still on top.
		list.getListView().performItemClick(null, 0, 0);
		host.run(300);
		assertEquals(list, host.top());
	}

	@Test
	public void magazineThatCannotBeLoadedSaysSo() {
		MagazineActicity list = openMagazines();
		// Position 3 is the third magazine, whose detail screen shows magazine_no_internet_error.
		list.getListView().performItemClick(null, 3, 3);
		String error = host.app.getString(R.string.magazine_no_internet_error);
		assertTrue(host.runUntil(() -> host.top() instanceof MagazineDetailViewActivity
				&& find(host.top().getWindow().getDecorView(), error) != null, 10000));
	}
}
