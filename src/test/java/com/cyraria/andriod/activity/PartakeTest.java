package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.util.ShareHandler;

/** F11: sharing a coupon from its page opens the share screen with the merchant's share setting. */
@RunWith(RobolectricTestRunner.class)
public class PartakeTest {
	static final String DEVICE = "860000000000065";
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
	public void shareCouponOpensPartake() {
		host.startAs("alice");
		// 湘菜馆的优惠券页面（好友推荐打开时的参数）
		host.start(new Intent(host.app, DiscountDetailViewActivity.class).putExtra("mcid", "1").putExtra("mcdid", "1")
				.putExtra("type", "0"));
		Activity coupon = host.top();
		assertTrue(host.runUntil(() -> coupon.findViewById(R.id.friends_recommend) != null, 10000));
		coupon.findViewById(R.id.friends_recommend).performClick();
		// 登录的回调可能随后又打开主页：找分享页本身
		assertTrue(host.runUntil(() -> partake() != null, 20000));
		Activity partake = partake();
		assertEquals(partake.getString(R.string.recommend), ((TextView) partake.findViewById(R.id.partake_title)).getText().toString());
		assertTrue(partake.findViewById(R.id.partake_weixin).isShown());
		assertTrue(partake.findViewById(R.id.partake_sina).isShown());
		assertTrue(partake.findViewById(R.id.partake_tx).isShown());
		assertTrue(partake.findViewById(R.id.partake_msm).isShown());
		// 商户的分享设置
		assertTrue(host.runUntil(() -> ShareHandler.getShareset() != null, 5000));
		assertEquals("我在湘菜馆", ShareHandler.getShareset().getSharetext());
		assertTrue(host.backend.received().stream().anyMatch(x -> x.contains("xmlns=\"dw:user:share\"") && x.contains("<mcid>1</mcid>")));
	}

	private PartakeActivity partake() {
		for (Activity a : host.activities) {
			if (a instanceof PartakeActivity) {
				return (PartakeActivity) a;
			}
		}
		return null;
	}
}
