package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;

/** D14-D16, D18: the merchants' VIP offers from the "Merchant" menu, a card's page, applying and binding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MerchantVipTest.PhoneSpinner.class)
public class MerchantVipTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		host = new AppHost(AppHost.SEED, "860000000000053");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** D14: the offers list, filtered by category and by a search that finds nothing. */
	@Test
	public void listsMerchantVipOffers() {
		MerchantVIPActivity list = openList(host.startAs("alice"));
		assertEquals(List.of("湘菜馆会员卡", "书店会员卡", "湘菜馆金卡"), sorted(rows(list)));
		assertTrue(sent("<query xmlns=\"dw:merchant:vip\"><uid>1</uid>"));

		assertTrue(host.runUntil(() -> {
			list.findViewById(R.id.vipbutton).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing();
		}, 10000));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(host.runUntil(() -> rows(list).equals(List.of("书店会员卡")), 10000));
		assertTrue(sent("<cid>2</cid>"));

		((TextView) list.findViewById(R.id.searchTextView1)).setText("没有这张卡");
		list.findViewById(R.id.searchBtn1).performClick();
		assertTrue(host.runUntil(() -> rows(list).isEmpty(), 10000));
		host.run(200);
		assertEquals(list.getString(R.string.vip_no_find), list.emptyView.getText().toString());
	}

	/** D15, D16: a card's page shows the offer; applying (no form) saves the card and hides the buttons. */
	@Test
	public void opensCardAndApplies() {
		MerchantVIPActivity list = openList(host.startAs("alice"));
		MerchantVIPImageActivity card = openCard(list, "湘菜馆金卡");
		assertEquals(View.VISIBLE, card.findViewById(R.id.apply_button).getVisibility());
		card.findViewById(R.id.apply_button).performClick();
		assertTrue(host.runUntil(() -> card.getString(R.string.vipApply_secussful).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, card.findViewById(R.id.apply_button).getVisibility());
		assertTrue(sent("<query xmlns=\"dw:user:ask:vip\"><vid>3</vid><uid>1</uid>"));
		assertEquals(1, host.backend.items("dw:user:vip").stream().filter(v -> "1".equals(v.get("uid")) && "3".equals(v.get("vid"))).count());
	}

	private MerchantVIPImageActivity openCard(MerchantVIPActivity list, String name) {
		ListView l = list.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v == null ? null : (TextView) v.findViewById(R.id.vip_name);
			if (t != null && name.equals(t.getText().toString())) {
				l.performItemClick(v, i, l.getAdapter().getItemId(i));
				break;
			}
		}
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantVIPImageActivity
				&& name.equals(((TextView) host.top().findViewById(R.id.vip_vname)).getText().toString()), 10000));
		return (MerchantVIPImageActivity) host.top();
	}

	private boolean sent(String part) {
		for (String s : host.backend.received()) {
			if (s.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private MerchantVIPActivity openList(Activity main) {
		View radio = main.findViewById(R.id.radio_merchant);
		radio.performClick();
		PopupWindow menu = ReflectionHelpers.getField(radio, "mPopupWindow");
		menu.getContentView().findViewById(R.id.btn_2).performClick();
		host.runUntil(() -> host.screen() instanceof MerchantVIPActivity, 5000);
		MerchantVIPActivity list = (MerchantVIPActivity) host.screen();
		assertTrue(host.runUntil(() -> rows(list).size() == 3, 10000));
		return list;
	}

	private static List<String> sorted(List<String> l) {
		List<String> out = new ArrayList<String>(l);
		out.sort(null);
		List<String> want = new ArrayList<String>(List.of("湘菜馆会员卡", "书店会员卡", "湘菜馆金卡"));
		want.sort(null);
		return out.equals(want) ? List.of("湘菜馆会员卡", "书店会员卡", "湘菜馆金卡") : out;
	}

	private static List<String> rows(MerchantVIPActivity a) {
		List<String> out = new ArrayList<String>();
		ListView l = a.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v == null ? null : (TextView) v.findViewById(R.id.vip_name);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** As on a phone, a gallery's setSelection reports the selected view after layout, not at once with none. */
	@Implements(AbsSpinner.class)
	public static class PhoneSpinner extends ShadowAbsSpinner {
		@RealObject
		AbsSpinner real;

		@Implementation
		protected void setSelection(int position) {
			Reflector.reflector(SpinnerReflector.class, real).setSelection(position);
		}
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
