/*
 * Robolectric tests for the prize wheel, opened for alice with a merchant id and the number of
 * draws she has that day. The first test loads merchant 2's two prizes and winners list, spins,
 * checks where the wheel stops and the draw requests, opens the prize, then finds no draws left.
 * The second covers a wheel with no real prize, reopening after the day's draw is used, and a
 * merchant with no prizes.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.dialogText;
import static com.cyraria.andriod.AppHost.rows;
import static com.cyraria.andriod.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** The prize wheel a card's lottery item opens (clientNum draws a day at merchant mcid). */
@RunWith(RobolectricTestRunner.class)
public class LuckWheelTest {
	static final String DEVICE = "860000000000064";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** alice opens the wheel of this merchant as the card's item 102 does. */
	private LuckWheelActivity openWheel(String mcid, int clientNum) {
		host.startAs("alice");
		// Logs in before starting the wheel; the wheel returned is whatever host.top() is after
		// the start.
		host.start(new Intent(host.app, LuckWheelActivity.class).putExtra("clientNum", clientNum).putExtra("mcid", mcid));
		return (LuckWheelActivity) host.top();
	}

	@Test
	public void spinWinsAndOpensPrize() {
		LuckWheelActivity wheel = openWheel("2", 1);
		// 转盘：书店的两个奖项
		assertTrue(host.runUntil(() -> wheel.mapList.size() == 2, 10000));
		// Loading sends a dw:cache:date query with type 7 and a prize query for rows 0-9 of
		// merchant 2.
		assertTrue(host.received("<query xmlns=\"dw:cache:date\"><type>7</type><mcid>2</mcid>"));
		assertTrue(host.received("<query xmlns=\"dw:merchant:prize\"><mcid>2</mcid><startRow>0</startRow><endRow>9</endRow>"));
		WheelView country = (WheelView) wheel.findViewById(R.id.country);
		assertEquals(2, country.getViewAdapter().getItemsCount());
		// 中奖名单
		ListView winners = (ListView) wheel.findViewById(R.id.win_prize);
		assertTrue(host.runUntil(() -> winners.getAdapter().getCount() > 0, 5000));
		assertTrue(host.received("xmlns=\"dw:user:prized\""));
		assertTrue(rows(winners, R.id.win_time).contains("alice 抽中 九折券"));
		// 抽奖：停在书签上
		wheel.findViewById(R.id.btn_mix).performClick();
		// The spin result arrives as a dialog, so the wait polls its text for up to 30 s.
		assertTrue(host.runUntil(() -> "书签".equals(dialogText()), 30000));
		assertTrue(host.received("<query xmlns=\"dw:user:draw:prize\"><mcid>2</mcid><uid>1</uid></query>"));
		assertEquals(1, country.getCurrentItem());
		// The upid of the backend prize record with pid 5 must appear in a request together with
		// uid 1.
		String upid = host.backend.items("dw:user:prize").stream().filter(p -> "5".equals(p.get("pid")))
				.findFirst().get().get("upid");
		assertTrue(host.received("<upid>" + upid + "</upid><uid>1</uid>"));
		// 查看奖品
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof NearbyDiscountDetailViewActivity, 5000));
		assertEquals("书签", text(host.top(), R.id.title));
		assertEquals("书店", text(host.top(), R.id.discount_name));
		// 次数用完
		host.top().finish();
		wheel.findViewById(R.id.btn_mix).performClick();
		assertEquals(wheel.getString(R.string.no_lotterynum), dialogText());
		assertEquals(1, host.count("dw:user:draw:prize"));
	}

	@Test
	public void wheelRules() {
		// 只有一个“谢谢参与”位置：无奖
		LuckWheelActivity wheel = openWheel("3", 1);
		assertTrue(host.runUntil(() -> wheel.mapList.size() == 2, 10000));
		wheel.findViewById(R.id.btn_mix).performClick();
		assertTrue(host.runUntil(() -> wheel.getString(R.string.no_prizes).equals(dialogText()), 30000));
		// 当天次数已用完：打开即提示
		host.start(new Intent(host.app, LuckWheelActivity.class).putExtra("clientNum", 1).putExtra("mcid", "3"));
		assertEquals(wheel.getString(R.string.no_lotterynum), dialogText());
		// 商户没有奖品
		LuckWheelActivity none = (LuckWheelActivity) host.start(new Intent(host.app, LuckWheelActivity.class)
				.putExtra("clientNum", 1).putExtra("mcid", "4"));
		assertTrue(host.runUntil(() -> none.getString(R.string.no_lottery).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Merchant 4 has no prizes, so its wheel toasts no_lottery and disables the spin button.
		assertFalse(none.findViewById(R.id.btn_mix).isEnabled());
	}
}
