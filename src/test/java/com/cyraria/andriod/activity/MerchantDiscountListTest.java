/*
 * Opens the user's merchant-discount list through the merchant tab's menu, then checks its rows,
 * tapping a merchant, keyword search and the category dialog. The seed may list other merchants
 * too, so checks on the full list first narrow it with own to this test's three merchants. Every
 * test starts from openList, which waits until those three are listed. Requests are checked
 * through the text the host received.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.rows;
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
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;

/** My merchant discounts (Merch▸btn_1): list, category filter, search. */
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

	/**
	 * Waits until this test's merchants appear in the expected order. Other rows may come before,
	 * between or after them.
	 */
	private MyMerchantDiscountListActivity openList() {
		MainTabsTest.menu(host.startAs("alice"), R.id.radio_merchant, R.id.btn_1);
		assertTrue(host.runUntil(() -> host.screen() instanceof MyMerchantDiscountListActivity
				&& own(rows(((MyMerchantDiscountListActivity) host.screen()).getListView(), R.id.name)).equals(OWN), 10000));
		return (MyMerchantDiscountListActivity) host.screen();
	}

	/** This test's merchants in the seed (others may be listed too). */
	static final List<String> OWN = Arrays.asList("湘菜馆", "书店", "影城");

	/** The listed names that are this test's merchants, in list order. */
	private static List<String> own(List<String> names) {
		// Works on a copy because retainAll changes the list it is called on. Order is kept, so
		// ["影城", "湘菜馆", "书店"] would not equal OWN.
		List<String> out = new ArrayList<String>(names);
		out.retainAll(OWN);
		return out;
	}

	private static String empty(ListView lv) {
		// Expects the list's empty view to be a TextView; any other view type fails the cast.
		return ((TextView) lv.getEmptyView()).getText().toString();
	}

	@Test
	public void merchantMenuListsMerchantsAndOpensOne() {
		MyMerchantDiscountListActivity list = openList();
		ListView lv = list.getListView();
		assertEquals(OWN, own(rows(lv, R.id.name)));
		// The merchant query must have been sent, and the received text must contain uid 1.
		assertTrue(host.received("xmlns=\"dw:merchant\"", "<uid>1</uid>"));
		// The index is taken among all listed names, not just OWN, then offset by the header rows.
		// For example, 2 headers with 书店 at name index 1 gives row 3.
		int row = lv.getHeaderViewsCount() + rows(lv, R.id.name).indexOf("书店");
		lv.performItemClick(null, row, row);
		assertTrue(host.runUntil(() -> host.screen() instanceof NearbyDiscountActivity, 5000));
		// Tapping 书店 opens its discounts with merchant id "2".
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
		// The key 书 must narrow the whole list to exactly 书店, and the key must be sent as
		// searchkey.
		assertTrue(host.runUntil(() -> rows(lv, R.id.name).equals(Arrays.asList("书店")), 10000));
		assertTrue(host.received("<searchkey>书</searchkey>"));

		key.setText("无此商户");
		search.performClick();
		// A key with no match empties the list, and the empty view then shows the merchant_no_find
		// string.
		assertTrue(host.runUntil(() -> rows(lv, R.id.name).isEmpty()
				&& host.app.getString(R.string.merchant_no_find).equals(empty(lv)), 10000));
	}

	@Test
	public void categoryDialogFiltersMerchants() {
		MyMerchantDiscountListActivity list = openList();
		ListView lv = list.getListView();
		// 分类表在打开页面时取回
		assertTrue(host.runUntil(() -> host.received("dw:merchant:category"), 10000));
		// The category table is requested when the page opens. These 500 ms let its reply be
		// applied before the dialog is built.
		host.run(500);
		Button category = (Button) list.findViewById(R.id.top_range_new);
		category.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.merchant_category), shadowOf(dialog).getTitle().toString());
		// Four categories are offered; item 2 is 购物. Choosing it relabels the button and reloads
		// the list with cid 2.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		assertEquals("购物", dialog.getListView().getAdapter().getItem(2).toString());
		shadowOf(dialog).clickOnItem(2);
		assertEquals("购物", category.getText().toString());
		assertTrue(host.runUntil(() -> rows(lv, R.id.name).equals(Arrays.asList("书店")), 10000));
		assertTrue(host.received("xmlns=\"dw:merchant\"", "<cid>2</cid>"));
	}
}
