/*
 * Tests the category filter on the my-cards list and the category manager reached from its dialog.
 * categoryDialog first polls the local merchant-category database until the background load has
 * stored categories, and only then presses the category button. The filter test picks a category,
 * while the manager tests add, rename and delete rows. They check the shown rows, in order, and
 * the toast each action leaves. The manager list reads new names at the top, and its three seeded
 * names are system categories that cannot be changed.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.rows;
import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.util.DWConstants;

/** The category filter of my VIP cards and the category manager it leads to. */
@RunWith(RobolectricTestRunner.class)
public class VipClassifyTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// Each test builds its own host from AppHost.SEED and this device id. tearDown stops it
		// again.
		host = new AppHost(AppHost.SEED, "860000000000052");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Choosing a category shows only that category's cards. */
	@Test
	public void filtersMyCardsByCategory() {
		MyVipActivity vip = MyVipTest.openMyVip(host, "bob", 4);
		AlertDialog dialog = categoryDialog(host, vip);
		// Item 1 is the 美食 category. The button then shows that name, and the list keeps only the
		// two 湘菜馆 cards.
		shadowOf(dialog).clickOnItem(1);
		host.run(100);
		assertEquals("美食", text(vip, R.id.vipbutton));
		assertEquals(List.of("湘菜馆会员卡", "湘菜馆金卡"), MyVipTest.cards(vip));
	}

	/** Add, refuse empty/duplicate names and system categories, rename and delete own ones. */
	@Test
	public void managesOwnCategories() {
		Activity manage = openManager(host);
		ListView list = (ListView) manage.findViewById(R.id.vip_classify_list);
		EditText name = (EditText) manage.findViewById(R.id.classify_name);
		// The manager starts with the three seeded categories, and they are the system ones.
		assertEquals(List.of("娱乐", "购物", "美食"), rows(list, R.id.classify_name));

		// 用户点了输入框
		shadowOf(manage).setCurrentFocus(name);
		// The add button is pressed with an empty name, so the toast is the prompt to enter a
		// category.
		manage.findViewById(R.id.add_classify).performClick();
		assertEquals(manage.getString(R.string.classify), ShadowToast.getTextOfLatestToast());
		name.setText("旅游");
		manage.findViewById(R.id.add_classify).performClick();
		assertEquals(manage.getString(R.string.classify_succeed), ShadowToast.getTextOfLatestToast());
		// A new category is listed first, ahead of the system ones.
		assertEquals(List.of("旅游", "娱乐", "购物", "美食"), rows(list, R.id.classify_name));
		name.setText("旅游");
		manage.findViewById(R.id.add_classify).performClick();
		assertEquals(manage.getString(R.string.classify_exist), ShadowToast.getTextOfLatestToast());

		// 系统分类不能改动
		list.performItemClick(list.getChildAt(3), 3, 3);
		// Row 3 is 美食 after the addition. Clicking a system row gives only a toast and opens no
		// dialog.
		assertEquals(manage.getString(R.string.system_classify), ShadowToast.getTextOfLatestToast());

		// Only row 0, the user's own 旅游, can be renamed, and it becomes 出行 in place.
		rename(host, list, "出行");
		assertEquals(manage.getString(R.string.update_vipclassify_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("出行", "娱乐", "购物", "美食"), rows(list, R.id.classify_name));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking the user's own row opens a dialog whose positive button deletes the category.
		// The list then returns to the three system rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertEquals(List.of("娱乐", "购物", "美食"), rows(list, R.id.classify_name));
	}

	/** A category can't be renamed to a name another category has. */
	@Test
	public void refusesARenameToAnExistingName() {
		Activity manage = openManager(host);
		ListView list = (ListView) manage.findViewById(R.id.vip_classify_list);
		((EditText) manage.findViewById(R.id.classify_name)).setText("旅游");
		// The manager checks the focused field, so focus is set before add, just as in
		// managesOwnCategories.
		shadowOf(manage).setCurrentFocus(manage.findViewById(R.id.classify_name));
		manage.findViewById(R.id.add_classify).performClick();

		rename(host, list, "美食");
		// The rename to an existing name is refused with the exists toast. The row keeps 旅游 and
		// the list is unchanged.
		assertEquals(manage.getString(R.string.classify_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("旅游", "娱乐", "购物", "美食"), rows(list, R.id.classify_name));
	}

	/** The category manager, reached from Bob's card list's category dialog. */
	private static Activity openManager(AppHost host) {
		MyVipActivity vip = MyVipTest.openMyVip(host, "bob", 4);
		// The category dialog's positive button leads to the manager, not to a filter choice.
		categoryDialog(host, vip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof VipClassifyManageActivity, 5000));
		return host.top();
	}

	/** Renames the manager's first row through its dialog. */
	private static void rename(AppHost host, ListView list, String name) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.etname)).setText(name);
		// In the edit dialog the neutral button saves the new name.
		edit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.run(100);
	}

	/** The category dialog of a card list's category button. */
	static AlertDialog categoryDialog(AppHost host, Activity list) {
		// 分类在后台载入；载入前每点一次按钮都会再要一次分类，其回复会清空分类表再存
		MerchantCategoryDBHelper stored = new MerchantCategoryDBHelper(host.app, "merchantCategoryDBHelper", null, DWConstants.SQLite_VERSION);
		// The helper uses the same database name the app writes, so it sees the stored table. More
		// than one row is taken as the load being finished.
		assertTrue(host.runUntil(() -> {
			ArrayList<WeakHashMap<String, Object>> categories = new ArrayList<WeakHashMap<String, Object>>();
			stored.loadAll(categories);
			return categories.size() > 1;
		}, 10000));
		list.findViewById(R.id.vipbutton).performClick();
		// Clicking the button must leave a dialog showing, and that latest dialog is returned to
		// the caller.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
