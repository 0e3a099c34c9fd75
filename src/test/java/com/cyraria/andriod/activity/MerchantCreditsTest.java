package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

/** D21: a merchant's credits offers, from the credits row (item 104) of bob's book-shop card, then one offer and its feedback. */
@RunWith(RobolectricTestRunner.class)
public class MerchantCreditsTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000211");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void cardCreditsRowListsOffersAndOpensOne() {
		host.startAs("bob");
		View radio = host.top().findViewById(R.id.radio_register);
		radio.performClick();
		PopupWindow menu = ReflectionHelpers.getField(radio, "mPopupWindow");
		menu.getContentView().findViewById(R.id.btn_2).performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof MyVipActivity
				&& ((MyVipActivity) host.screen()).mapList.size() == 4, 10000));
		MyVipActivity vip = (MyVipActivity) host.screen();
		// 第一次打开只下载卡的模块配置（VipCardTest 同样）：没显示就再打开一次
		Activity card = openCard(vip);
		if (!host.runUntil(() -> find(card.getWindow().getDecorView(), "积分") != null, 3000)) {
			card.finish();
			openCard(vip);
		}
		assertTrue(host.runUntil(() -> find(host.top().getWindow().getDecorView(), "积分") != null, 5000));
		find(host.top().getWindow().getDecorView(), "积分").performClick();
		find(host.top().getWindow().getDecorView(), "积分兑换").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantCreditsActivity
				&& ((MerchantCreditsActivity) host.top()).merchantCreditsMapList.size() == 2, 10000));
		MerchantCreditsActivity list = (MerchantCreditsActivity) host.top();
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("<query xmlns=\"dw:union:relation\"><mcid>2</mcid>")));
		ListView lv = list.getListView();
		List<String> rows = texts(lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv));
		assertEquals(List.of("精装笔记本", "300", "300积分换精装笔记本一本"), rows);

		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantCreditsInfoActivity, 5000));
		Activity info = host.top();
		assertEquals("精装笔记本", ((TextView) info.findViewById(R.id.vip_name)).getText().toString());
		assertEquals("300", ((TextView) info.findViewById(R.id.mer_credits)).getText().toString());
		assertEquals("300积分换精装笔记本一本", ((TextView) info.findViewById(R.id.mer_details)).getText().toString());

		info.findViewById(R.id.discount_feedback).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FeedBackActivity, 5000));
		assertEquals("2", host.top().getIntent().getStringExtra("mcid"));
	}

	private Activity openCard(MyVipActivity vip) {
		ListView l = vip.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v == null ? null : (TextView) v.findViewById(R.id.vip_name);
			if (t != null && "书店会员卡".equals(t.getText().toString())) {
				Activity before = host.top();
				l.performItemClick(v, i, l.getAdapter().getItemId(i));
				assertTrue(host.runUntil(() -> host.top() instanceof UserVIPImageActivity && host.top() != before, 5000));
				return host.top();
			}
		}
		throw new AssertionError("no card row");
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
