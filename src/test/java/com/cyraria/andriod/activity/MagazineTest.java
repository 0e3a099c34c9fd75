package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.DBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.ui.PopMenuRadio;
import com.cyraria.andriod.util.DWConstants;

/** C17-C18: a merchant's magazines, from the magazine row (item 103) of dora's card (Mine▸btn_2 → card). */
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

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.magezine_name)).getText().toString());
		return out;
	}

	private MagazineActicity openMagazines() {
		host.startAs("dora");
		PopMenuRadio r = (PopMenuRadio) host.top().findViewById(R.id.radio_register);
		r.performClick();
		PopupWindow pw = ReflectionHelpers.getField(r, "mPopupWindow");
		pw.getContentView().findViewById(R.id.btn_2).performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof MyVipActivity
				&& ((MyVipActivity) host.screen()).mapList.size() == 1, 10000));
		MyVipActivity vip = (MyVipActivity) host.screen();
		vip.getListView().performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof UserVIPImageActivity, 10000));
		// 第一次打开只下载卡的模块配置（VipCardTest 同样）：没显示就再打开一次
		Activity first = host.top();
		if (!host.runUntil(() -> find(first.getWindow().getDecorView(), "电子杂志:本店杂志") != null, 3000)) {
			first.finish();
			vip.getListView().performItemClick(null, 1, 1);
		}
		assertTrue(host.runUntil(() -> host.top() instanceof UserVIPImageActivity
				&& find(host.top().getWindow().getDecorView(), "电子杂志:本店杂志") != null, 10000));
		find(host.top().getWindow().getDecorView(), "电子杂志:本店杂志").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MagazineActicity
				&& names(((MagazineActicity) host.top()).getListView()).size() == 10, 10000));
		return (MagazineActicity) host.top();
	}

	@Test
	public void cardMagazineRowListsMagazinesByPage() {
		MagazineActicity list = openMagazines();
		ListView lv = list.getListView();
		assertEquals(Arrays.asList("春季菜单", "夏季菜单", "秋季菜单"), names(lv).subList(0, 3));
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("dw:merchant:magazine")
				&& x.contains("<mcid>1</mcid>") && x.contains("<startRow>0</startRow>")));
		// “更多”取下一页
		((View) ReflectionHelpers.getField(lv, "mFootView")).performClick();
		assertTrue(host.runUntil(() -> names(lv).size() == 11, 10000));
		assertEquals("新品速递", names(lv).get(10));
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("dw:merchant:magazine")
				&& x.contains("<startRow>10</startRow>")));
	}

	@Test
	public void magazineOpensPagesAndToggleText() {
		MagazineActicity list = openMagazines();
		list.getListView().performItemClick(null, 2, 2);
		// 统计14记下所开杂志（夏季菜单）的ID
		new SystemStatsOperateDBHelper(host.app, "SystemStatsOperateDBHelper", null, DWConstants.SQLLite_VERSION);
		Cursor stat = DBHelper.db.rawQuery("select otherid from SystemStatsOperateDBHelper where type = ?", new String[] { "14" });
		assertTrue(stat.moveToFirst());
		assertEquals("2", stat.getString(0));
		stat.close();
		assertTrue(host.runUntil(() -> host.top() instanceof MagazineDetailViewActivity
				&& ((Gallery) host.top().findViewById(R.id.vip_gallery)).getAdapter() != null
				&& find(host.top().getWindow().getDecorView(), "夏季新菜") != null, 10000));
		Activity d = host.top();
		assertEquals(2, ((Gallery) d.findViewById(R.id.vip_gallery)).getAdapter().getCount());
		assertNotNull(find(d.getWindow().getDecorView(), "剁椒鱼头全新上市"));
		// 第一页的文字在下方：按钮显示、再按隐藏
		View bottom = d.findViewById(R.id.btn_bottom);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		bottom.performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_bottom).getVisibility());
		bottom.performClick();
		assertEquals(View.GONE, d.findViewById(R.id.linear_bottom).getVisibility());
	}

	@Test
	public void magazineThatCannotBeLoadedSaysSo() {
		MagazineActicity list = openMagazines();
		list.getListView().performItemClick(null, 3, 3);
		String error = host.app.getString(R.string.magazine_no_internet_error);
		assertTrue(host.runUntil(() -> host.top() instanceof MagazineDetailViewActivity
				&& find(host.top().getWindow().getDecorView(), error) != null, 10000));
	}
}
