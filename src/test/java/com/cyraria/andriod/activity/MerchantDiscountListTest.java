package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.ui.PopMenuRadio;

/** C19, C21, C22: my merchant discounts (Merch▸btn_1): list, category filter, search. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDiscountListTest {
	static final String DEVICE = "860000000000211";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private MyMerchantDiscountListActivity openList() {
		host.startAs("alice");
		PopMenuRadio r = (PopMenuRadio) host.top().findViewById(R.id.radio_merchant);
		r.performClick();
		PopupWindow pw = ReflectionHelpers.getField(r, "mPopupWindow");
		pw.getContentView().findViewById(R.id.btn_1).performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof MyMerchantDiscountListActivity
				&& own(names(((MyMerchantDiscountListActivity) host.screen()).getListView())).equals(OWN), 10000));
		return (MyMerchantDiscountListActivity) host.screen();
	}

	/** This test's merchants in the seed (others may be listed too). */
	static final List<String> OWN = Arrays.asList("湘菜馆", "书店", "影城");

	/** The listed names that are this test's merchants, in list order. */
	private static List<String> own(List<String> names) {
		List<String> out = new ArrayList<String>(names);
		out.retainAll(OWN);
		return out;
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString());
		return out;
	}

	private static String empty(ListView lv) {
		return ((TextView) lv.getEmptyView()).getText().toString();
	}

	@Test
	public void merchantMenuListsMerchantsAndOpensOne() {
		MyMerchantDiscountListActivity list = openList();
		ListView lv = list.getListView();
		assertEquals(OWN, own(names(lv)));
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("xmlns=\"dw:merchant\"") && x.contains("<uid>1</uid>")));
		int row = lv.getHeaderViewsCount() + names(lv).indexOf("书店");
		lv.performItemClick(null, row, row);
		assertTrue(host.runUntil(() -> host.screen() instanceof NearbyDiscountActivity, 5000));
		assertEquals("2", host.screen().getIntent().getStringExtra("mcid"));
	}

	@Test
	public void searchShowsMatchesOrNone() {
		MyMerchantDiscountListActivity list = openList();
		ListView lv = list.getListView();
		AutoCompleteTextView key = (AutoCompleteTextView) list.findViewById(R.id.searchTextView1);
		Button search = (Button) list.findViewById(R.id.searchBtn1);

		key.setText("书");
		search.performClick();
		assertTrue(host.runUntil(() -> names(lv).equals(Arrays.asList("书店")), 10000));
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("<searchkey>书</searchkey>")));

		key.setText("无此商户");
		search.performClick();
		assertTrue(host.runUntil(() -> names(lv).isEmpty()
				&& host.app.getString(R.string.merchant_no_find).equals(empty(lv)), 10000));
	}

	@Test
	public void categoryDialogFiltersMerchants() {
		MyMerchantDiscountListActivity list = openList();
		ListView lv = list.getListView();
		// 分类表在打开页面时取回
		assertTrue(host.runUntil(() -> host.backend.received().stream().anyMatch(x -> x.contains("dw:merchant:category")), 10000));
		host.run(500);
		Button category = (Button) list.findViewById(R.id.top_range_new);
		category.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.merchant_category), shadowOf(dialog).getTitle().toString());
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		assertEquals("购物", dialog.getListView().getAdapter().getItem(2).toString());
		shadowOf(dialog).clickOnItem(2);
		assertEquals("购物", category.getText().toString());
		assertTrue(host.runUntil(() -> names(lv).equals(Arrays.asList("书店")), 10000));
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("xmlns=\"dw:merchant\"") && x.contains("<cid>2</cid>")));
	}
}
