package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.ui.PopMenuRadio;

/** C20: a merchant's promotions in the "活动" module tab of dora's card (Mine▸btn_2 → card). */
@RunWith(RobolectricTestRunner.class)
public class CardPromotionTest {
	static final String DEVICE = "860000000000201";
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

	@Test
	public void promotionTabShowsMerchantPromotions() {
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
		if (!host.runUntil(() -> find(first.getWindow().getDecorView(), "活动") != null, 3000)) {
			first.finish();
			vip.getListView().performItemClick(null, 1, 1);
		}
		assertTrue(host.runUntil(() -> host.top() instanceof UserVIPImageActivity
				&& find(host.top().getWindow().getDecorView(), "活动") != null, 10000));
		UserVIPImageActivity card = (UserVIPImageActivity) host.top();
		find(card.getWindow().getDecorView(), "活动").performClick();
		assertTrue(host.runUntil(() -> "南山店开业全场九折"
				.equals(((TextView) card.findViewById(R.id.promotion_show_dsec_pre)).getText().toString()), 10000));
		assertEquals(View.VISIBLE, card.findViewById(R.id.promotion_show_layout).getVisibility());
		assertTrue(host.backend.received().stream()
				.anyMatch(x -> x.contains("dw:merchant:promotion") && x.contains("<mcid>1</mcid>")));
	}
}
