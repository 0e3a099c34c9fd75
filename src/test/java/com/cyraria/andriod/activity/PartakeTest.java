/*
 * Opens the share screen from a coupon, a special discount and a merchant's card, and checks which
 * merchant it is for and what a WeChat share would post. share waits until the source screen's
 * button has its listener, clicks it, and finds the open PartakeActivity. weChat clicks the WeChat
 * button and reads the description recorded on WXAPI.lastShare. link decodes the Base64 tail that
 * follows a share base in that text.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstants;
import com.tencent.mm.sdk.openapi.WXAPI;

/** Sharing a coupon, a special discount or a merchant's card opens the share screen for its merchant. */
@RunWith(RobolectricTestRunner.class)
public class PartakeTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000065");
		// Read as a system property, so tearDown must clear it or it stays set for later tests in
		// the same JVM.
		System.setProperty("wechat.installed", "true");
	}

	@After
	public void tearDown() {
		System.clearProperty("wechat.installed");
		host.stop();
	}

	@Test
	public void sharesACoupon() {
		// Coupon 0 belongs to merchant 1, 湘菜馆.
		PartakeActivity p = share(DiscountDetailTest.openCoupon(host, 0), R.id.friends_recommend, "1");
		assertEquals("湘菜馆", p.getIntent().getStringExtra("merchantName"));
		// 商户的分享设置到了：分享文字用它，链接带优惠券和商户
		assertTrue(host.runUntil(() -> ShareHandler.getShareset() != null, 20000));
		String text = weChat(p);
		assertTrue(text, text.startsWith("湘菜馆") && text.contains("我在湘菜馆"));
		// Decoded, the link begins pid=1&mcid=1&uid=1&, naming the coupon, its merchant and the
		// sharing user.
		assertTrue(text, link(text, DWConstants.SHARE_MERCHANT).startsWith("pid=1&mcid=1&uid=1&"));
	}

	@Test
	public void sharesASpecialDiscountThenACard() {
		host.startAs("alice");
		MainTabsTest.menu(host.top(), R.id.radio_merchant, R.id.btn_3);
		assertTrue(host.runUntil(() -> host.screen() instanceof SpecialDiscountActivity
				&& ((SpecialDiscountActivity) host.screen()).mapList.size() == 1, 20000));
		((SpecialDiscountActivity) host.screen()).getListView().performItemClick(null, 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof SpecialDiscountDetailViewActivity, 20000));
		Activity special = host.top();
		PartakeActivity p = share(special, R.id.recommend, "1");
		assertEquals("湘菜馆", p.getIntent().getStringExtra("merchantName"));
		assertTrue(host.runUntil(() -> ShareHandler.getShareset() != null, 20000));
		// Closes both screens so the main tabs are on top again for the next menu tap.
		p.finish();
		special.finish();

		// 书店的会员卡，分享的是书店，不带湘菜馆的分享文字
		MainTabsTest.menu(host.top(), R.id.radio_merchant, R.id.btn_2);
		assertTrue(host.runUntil(() -> host.screen() instanceof MerchantVIPActivity
				&& ((MerchantVIPActivity) host.screen()).getListView().getAdapter().getCount() >= 4, 20000));
		ListView l = ((MerchantVIPActivity) host.screen()).getListView();
		// Builds each row's view and clicks the row named 书店会员卡.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v == null ? null : (TextView) v.findViewById(R.id.vip_name);
			if (t != null && "书店会员卡".equals(t.getText().toString())) {
				l.performItemClick(v, i, l.getAdapter().getItemId(i));
			}
		}
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantVIPImageActivity, 20000));
		PartakeActivity card = share(host.top(), R.id.vip_share, "2");
		String text = weChat(card);
		// The card's merchant is 书店, so its name is in the text and 湘菜馆's share wording is not.
		assertTrue(text, text.contains("[书店]") && !text.contains("我在湘菜馆"));
		assertTrue(text, link(text, DWConstants.SHARE_VIP).startsWith("pid=2&mcid=2&uid=1&"));
	}

	/** Taps the screen's share button once its details have arrived (it is set up then); the share screen asks for the merchant's share setting. */
	private PartakeActivity share(Activity screen, int button, String mcid) {
		// A click made before then does nothing, and the wait for the share screen would time out.
		assertTrue(host.runUntil(() -> screen.findViewById(button).hasOnClickListeners(), 20000));
		screen.findViewById(button).performClick();
		assertTrue(host.runUntil(() -> partake() != null && host.received("<query xmlns=\"dw:user:share\"><mcid>" + mcid + "</mcid></query>"), 20000));
		PartakeActivity p = partake();
		assertEquals(mcid, p.getIntent().getStringExtra("mcid"));
		return p;
	}

	private PartakeActivity partake() {
		// Searches newest first and skips finishing screens, so a share screen closed earlier is
		// not returned.
		for (int i = host.activities.size() - 1; i >= 0; i--) {
			if (host.activities.get(i) instanceof PartakeActivity && !host.activities.get(i).isFinishing()) {
				return (PartakeActivity) host.activities.get(i);
			}
		}
		return null;
	}

	/** The text a WeChat share posts. */
	private static String weChat(PartakeActivity p) {
		// Cleared first, so a click that posts nothing fails with a NullPointerException instead
		// of returning an earlier share's text.
		WXAPI.lastShare = null;
		p.findViewById(R.id.partake_weixin).performClick();
		return WXAPI.lastShare.getString("description");
	}

	/** The link's parameters, decoded. */
	private static String link(String text, String base) {
		// The base must be present; everything after it is decoded from Base64 as UTF-8, giving
		// text such as pid=2&mcid=2&uid=1&.
		assertFalse(text, text.indexOf(base) < 0);
		return new String(Base64.getDecoder().decode(text.substring(text.indexOf(base) + base.length())), StandardCharsets.UTF_8);
	}
}
