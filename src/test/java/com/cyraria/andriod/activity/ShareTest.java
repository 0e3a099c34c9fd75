/*
 * Tests sharing an offer from PartakeActivity to Sina Weibo, QQ and WeChat, and recommending it to
 * a roster friend. The system properties "stub.weibo.uid", "stub.qq.openid" and "wechat.installed"
 * decide how the sharing SDK classes answer; tearDown clears them. StatusesAPI.posts and
 * TencentOpenAPI.shares are static lists, so tests note the size before sharing and compare
 * against it afterwards. A Weibo or QQ share must reach the backend as one dw:user:share entry and
 * bring the award toast.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstants;
import com.tencent.mm.sdk.openapi.WXAPI;
import com.tencent.tauth.TencentOpenAPI;
import com.weibo.sdk.android.api.StatusesAPI;

/** Sharing an offer from the share screen to WeChat, Sina Weibo, QQ and friends. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000074");
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.weibo.uid");
		System.clearProperty("stub.qq.openid");
		System.clearProperty("wechat.installed");
		host.stop();
	}

	/** The share screen's intent for discount 1 of merchant 1 as a detail screen sends it. */
	static Intent offer(AppHost host, String share) {
		Intent i = new Intent(host.app, PartakeActivity.class);
		i.putExtra("mcid", "1");
		i.putExtra("upid", "1");
		i.putExtra("share", share);
		i.putExtra("type", "1");
		i.putExtra("merchantName", "湘菜馆");
		return i;
	}

	/** The share screen for discount 1 of merchant 1, as a detail screen opens it, once the merchant's share setting is read. */
	private PartakeActivity openShare() {
		host.startAs("alice");
		Intent i = offer(host, "0");
		i.putExtra("url", "http://dwserver.example/static/discount/d1.png");
		i.putExtra("latitude", "22.546");
		i.putExtra("longitude", "114.025");
		PartakeActivity p = (PartakeActivity) host.start(i);
		// Waits for ShareHandler's share setting to be loaded, since the share buttons read it;
		// the wait result is not asserted.
		host.runUntil(() -> ShareHandler.getShareset() != null, 5000);
		return p;
	}

	/** Waits until the server has the one share and the award toast shows. */
	private void awarded(long ms) {
		// The expected toast joins weibo_levelPoint, the number 2 and weibo_levelPoint_1; the wait
		// also requires exactly one share entry with a vway element.
		String award = host.app.getString(R.string.weibo_levelPoint) + 2 + host.app.getString(R.string.weibo_levelPoint_1);
		assertTrue(host.runUntil(() -> host.count("xmlns=\"dw:user:share\"", "<vway>") == 1 && award.equals(ShadowToast.getTextOfLatestToast()), ms));
	}

	@Test
	public void shareToSinaWeibo() {
		PartakeActivity p = openShare();
		System.setProperty("stub.weibo.uid", "5001");
		int before = StatusesAPI.posts.size();
		p.findViewById(R.id.partake_sina).performClick();
		awarded(5000);
		assertEquals(before + 1, StatusesAPI.posts.size());
		// The post text serves as the failure message, so a failed check prints what was posted.
		assertTrue(StatusesAPI.posts.get(before)[0], StatusesAPI.posts.get(before)[0].contains("我在湘菜馆"));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.weibo_login_succeed)));
		// The recorded share carries the merchant name as its source.
		assertEquals(1, host.count("xmlns=\"dw:user:share\"", "<vway>", "<source>湘菜馆</source>"));
	}

	@Test
	public void shareToQQ() {
		PartakeActivity p = openShare();
		System.setProperty("stub.qq.openid", "qq5001");
		int before = TencentOpenAPI.shares.size();
		p.findViewById(R.id.partake_tx).performClick();
		awarded(10000);
		assertEquals(before + 1, TencentOpenAPI.shares.size());
		assertEquals("湘菜馆", TencentOpenAPI.shares.get(before).getString("title"));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.weibo_login_succeed)));
	}

	@Test
	public void shareToWeChat() {
		PartakeActivity p = openShare();
		p.findViewById(R.id.partake_weixin).performClick();
		// Without the property the app reports WeChat as missing; once it is set, the shared URL
		// is WEIXIN_DISCOUNT followed by the offer id "1".
		assertEquals(host.app.getString(R.string.wx_no_Installed), ShadowToast.getTextOfLatestToast());
		System.setProperty("wechat.installed", "true");
		p.findViewById(R.id.partake_weixin).performClick();
		assertNotNull(WXAPI.lastShare);
		assertEquals(DWConstants.WEIXIN_DISCOUNT + "1", WXAPI.lastShare.getString("url"));
	}

	@Test
	public void sendOfferToFriend() {
		PartakeActivity p = openShare();
		p.findViewById(R.id.partake_msm).performClick();
		// Waits until the roster screen has loaded at least one friend; the wait result is not
		// asserted.
		host.runUntil(() -> host.screen() instanceof UserRostersActivity
				&& ((UserRostersActivity) host.screen()).mapList.size() > 0, 10000);
		UserRostersActivity roster = (UserRostersActivity) host.screen();
		assertEquals("Bob", roster.mapList.get(0).get("user_roster_nikename"));
		FriendsTest.clickRow(roster, "bob");
		FriendsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The backend then holds two recommendations and the second is the new one, sent from uid
		// 1 to the chosen friend's uid with type "1".
		host.runUntil(() -> host.backend.items("dw:user:recommend").size() == 2, 10000);
		Map<String, String> sent = host.backend.items("dw:user:recommend").get(1);
		assertEquals("1", sent.get("uid"));
		assertEquals("2", sent.get("ouid"));
		assertEquals("1", sent.get("type"));
		host.runUntil(() -> ShadowToast.showedToast(host.app.getString(R.string.opeartion_recomend_success)), 5000);
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.opeartion_recomend_success)));
	}
}
