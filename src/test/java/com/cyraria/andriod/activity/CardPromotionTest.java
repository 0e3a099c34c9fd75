/*
 * Opens the promotions tab on one member's card and checks that swipes move between promotions.
 * openPromotionTab runs the shared path: the member's card list, then the named card, a tap on the
 * "活动" tab, and a wait for the first promotion in the preview field. touch sends raw down and up
 * events at chosen x positions straight to the promotion layout. The reopen test checks that the
 * shown promotion goes back to the first one after a swipe.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;

/** A merchant's promotions in the "活动" module tab of dora's card (Mine▸btn_2 → card). */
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

	@Test
	public void promotionTabShowsMerchantPromotions() {
		Activity card = openPromotionTab();
		assertEquals(View.VISIBLE, card.findViewById(R.id.promotion_show_layout).getVisibility());
		// The promotions must have been requested for merchant id 1.
		assertTrue(host.received("dw:merchant:promotion", "<mcid>1</mcid>"));
		// 轻点一下，再向左滑：滑动从它自己按下处量起，显示下一个活动
		View shows = card.findViewById(R.id.promotion_show_layout);
		// The tap moves only 2 px (100 to 102). The swipe then goes from 300 to 200, 100 px to the
		// left. If it were measured from the tap's down point at 100, it would read as 100 px to
		// the right and could not reach the next promotion.
		touch(shows, MotionEvent.ACTION_DOWN, 100);
		touch(shows, MotionEvent.ACTION_UP, 102);
		touch(shows, MotionEvent.ACTION_DOWN, 300);
		touch(shows, MotionEvent.ACTION_UP, 200);
		assertEquals("周末午市送甜品", text(card, R.id.promotion_show_dsec));
	}

	/** After a swipe, opening the tab again shows the first promotion on the page in view. */
	@Test
	public void reopenedPromotionTabStartsAtTheFirst() {
		Activity card = openPromotionTab();
		View shows = card.findViewById(R.id.promotion_show_layout);
		touch(shows, MotionEvent.ACTION_DOWN, 300);
		touch(shows, MotionEvent.ACTION_UP, 200);
		// Tapping the tab that is already open must reset the shown promotion to the first one.
		VipCardTest.click(card.getWindow().getDecorView(), "活动");
		assertEquals("南山店开业全场九折", text(card, R.id.promotion_show_dsec));
	}

	/** Dora's 湘菜馆 card with its "活动" tab open and its first promotion shown. */
	private Activity openPromotionTab() {
		MyVipActivity vip = MyVipTest.openMyVip(host, "dora", 1);
		Activity card = VipCardTest.openCard(host, vip, "湘菜馆会员卡", "活动");
		VipCardTest.click(card.getWindow().getDecorView(), "活动");
		// Polls the _pre text view for up to 10 s, because the promotions arrive after the tab
		// opens.
		assertTrue(host.runUntil(() -> "南山店开业全场九折".equals(text(card, R.id.promotion_show_dsec_pre)), 10000));
		return card;
	}

	/** A touch event of action at x on v. */
	private static void touch(View v, int action, float x) {
		// Down time and event time are both 0, and y is fixed at 10, so only the action and x
		// differ between events.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}
}
