/*
 * Covers the merchants' VIP offers list opened from the merchant tab's menu, a card's page,
 * applying for a card and binding an existing one. It checks what the screens show, the requests
 * the host received, and the records the backend holds afterwards. alice holds none of the offered
 * cards, bob already holds 湘菜馆金卡, and guests must register first. openList and openCard are static
 * so other tests can reach the same screens with their own host.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.find;
import static com.cyraria.andriod.AppHost.text;
import static com.cyraria.andriod.activity.MyVipTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** The merchants' VIP offers from the "Merchant" menu, a card's page, applying and binding. */
@RunWith(RobolectricTestRunner.class)
public class MerchantVipTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000053");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The offers list, filtered by category and by a search that finds nothing. */
	@Test
	public void listsMerchantVipOffers() {
		MerchantVIPActivity list = openList(host.startAs("alice"));
		// The seed offers exactly these four cards; cards from MyVipTest reads the listed card
		// names.
		assertEquals(4, cards(list).size());
		assertTrue(cards(list).containsAll(List.of("湘菜馆会员卡", "书店会员卡", "湘菜馆金卡", "书店金卡")));
		assertTrue(host.received("<query xmlns=\"dw:merchant:vip\"><uid>1</uid>"));

		// Category item 2 narrows the list to the two book-shop cards and is sent as cid 2.
		shadowOf(VipClassifyTest.categoryDialog(host, list)).clickOnItem(2);
		assertTrue(host.runUntil(() -> cards(list).size() == 2 && cards(list).containsAll(List.of("书店会员卡", "书店金卡")), 10000));
		assertTrue(host.received("<cid>2</cid>"));

		((TextView) list.findViewById(R.id.searchTextView1)).setText("没有这张卡");
		// The search key matches no card, so the list must empty.
		list.findViewById(R.id.searchBtn1).performClick();
		assertTrue(host.runUntil(() -> cards(list).isEmpty(), 10000));
		// Gives the empty view time to receive its text after the list has emptied.
		host.run(200);
		assertEquals(list.getString(R.string.vip_no_find), list.emptyView.getText().toString());
	}

	/** A card's page shows the offer and its own template's modules and refreshes it; applying (no form) saves the card and hides the buttons. */
	@Test
	public void opensCardAndApplies() {
		MerchantVIPActivity list = openList(host.startAs("alice"));
		MerchantVIPImageActivity card = openCard(list, "湘菜馆金卡");
		// 首次打开：行业模板（vip_1）下载后显示它的模块（默认模板没有“联盟”）
		assertTrue(host.runUntil(() -> find(card.getWindow().getDecorView(), "联盟") != null, 10000));
		// Counts the queries made before the refresh, so the refresh must send at least one more
		// query for vid 3.
		long asked = host.count("<query xmlns=\"dw:vip:info\"><vid>3</vid>");
		card.findViewById(R.id.vip_refresh).performClick();
		assertTrue(host.runUntil(() -> host.count("<query xmlns=\"dw:vip:info\"><vid>3</vid>") > asked, 5000));
		assertEquals(View.VISIBLE, card.findViewById(R.id.apply_button).getVisibility());
		card.findViewById(R.id.apply_button).performClick();
		// A successful application shows the vipApply_secussful toast and then hides the apply
		// button.
		assertTrue(host.runUntil(() -> card.getString(R.string.vipApply_secussful).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, card.findViewById(R.id.apply_button).getVisibility());
		// The application is sent with card vid 3, user uid 1, aid 0 and merchant mcid 1.
		assertTrue(host.received("<query xmlns=\"dw:user:ask:vip\"><vid>3</vid><uid>1</uid><aid>0</aid><mcid>1</mcid>"));
		// The backend must hold exactly one record for user 1 and card 3, with no duplicate.
		assertEquals(1, host.backend.items("dw:user:vip").stream().filter(v -> "1".equals(v.get("uid")) && "3".equals(v.get("vid"))).count());
		// 卡带着名称存入我的会员卡
		ArrayList<WeakHashMap<String, Object>> mine = new ArrayList<WeakHashMap<String, Object>>();
		// Fills mine with alice's stored cards matching this name; the last argument is passed as
		// "".
		card.myVipDBHelper.searchLoadAll(mine, "alice", "湘菜馆金卡", "");
		assertEquals(1, mine.size());
	}

	/** The first visit of a card shows its category's own template (the book shop's has 积分). */
	@Test
	public void firstVisitShowsCategoryTemplate() {
		MerchantVIPImageActivity card = openCard(openList(host.startAs("alice")), "书店金卡");
		assertTrue(host.runUntil(() -> find(card.getWindow().getDecorView(), "积分") != null, 10000));
	}

	/** The offer's merchant information shows when its page is opened a second time, from the phone's copy. */
	@Test
	public void showsMerchantInfoAgain() {
		MerchantVIPActivity list = openList(host.startAs("alice"));
		MerchantVIPImageActivity first = openCard(list, "书店金卡");
		// Waits until the template is shown before closing the page, so the second visit can draw
		// on what the first one stored.
		assertTrue(host.runUntil(() -> find(first.getWindow().getDecorView(), "联盟") != null, 10000));
		first.finish();
		MerchantVIPImageActivity card = openCard(list, "书店金卡");
		assertTrue(host.runUntil(() -> find(card.getWindow().getDecorView(), "商家信息:图书与咖啡") != null, 10000));
	}

	/** A guest is asked to register before applying or binding, and nothing is sent. */
	@Test
	public void guestIsAskedToRegister() {
		MerchantVIPActivity list = openList(host.startAsGuest());
		MerchantVIPImageActivity card = openCard(list, "湘菜馆金卡");
		card.findViewById(R.id.apply_button).performClick();
		assertEquals(card.getString(R.string.buy_vip_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining the first prompt leaves the card page open so binding can be tried too.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		card.findViewById(R.id.bingding_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getString(R.string.buy_vip_tips), shadowOf(ask).getMessage().toString());
		// Accepting the prompt leads to registration, and neither an apply request nor a bind
		// request goes out.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof RegisterTabBarAcivity, 5000));
		assertFalse(host.received("dw:user:ask:vip"));
		assertFalse(host.received("dw:user:bind:vip"));
	}

	/** Applying for or binding a card the server already has for the user is refused; the user may retry. */
	@Test
	public void heldCardIsRefused() {
		// bob already holds 湘菜馆金卡 (vid 3), so the server refuses the application with applyed_2.
		MerchantVIPActivity list = openList(host.startAs("bob"));
		MerchantVIPImageActivity card = openCard(list, "湘菜馆金卡");
		card.findViewById(R.id.apply_button).performClick();
		assertTrue(host.runUntil(() -> card.getString(R.string.applyed_2).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refusal the button stays enabled, so the user may try again.
		assertTrue(card.findViewById(R.id.apply_button).isEnabled());

		card.findViewById(R.id.bingding_button).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof VipBandingCardActivity, 5000));
		Activity bind = host.top();
		((TextView) bind.findViewById(R.id.vipbandingcardEditView)).setText("A0003");
		bind.findViewById(R.id.vipbandingButtion).performClick();
		assertTrue(host.runUntil(() -> bind.getString(R.string.bingding_fail_for_have).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A refused bind keeps the bind screen open with its button enabled, and the backend still
		// holds only one record for bob's card 3.
		assertFalse(bind.isFinishing());
		assertTrue(bind.findViewById(R.id.vipbandingButtion).isEnabled());
		assertEquals(1, host.backend.items("dw:user:vip").stream().filter(v -> "2".equals(v.get("uid")) && "3".equals(v.get("vid"))).count());
	}

	/** Binding needs a number; a number binds the card and closes the screen. */
	@Test
	public void bindsAnExistingCard() {
		MerchantVIPActivity list = openList(host.startAs("alice"));
		MerchantVIPImageActivity card = openCard(list, "湘菜馆会员卡");
		card.findViewById(R.id.bingding_button).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof VipBandingCardActivity, 5000));
		Activity bind = host.top();
		// An empty number raises the vipInputInfoError dialog and sends nothing.
		bind.findViewById(R.id.vipbandingButtion).performClick();
		assertEquals(bind.getString(R.string.vipInputInfoError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(host.received("dw:user:bind:vip"));
		((TextView) bind.findViewById(R.id.vipbandingcardEditView)).setText("A7777");
		bind.findViewById(R.id.vipbandingButtion).performClick();
		// A successful bind closes the screen, shows bingding_secussful, and adds a record for
		// user 1 and card vid 1.
		assertTrue(host.runUntil(() -> bind.isFinishing(), 10000));
		assertEquals(bind.getString(R.string.bingding_secussful), ShadowToast.getTextOfLatestToast());
		assertTrue(host.received("<vnumber>A7777</vnumber>"));
		assertEquals(1, host.backend.items("dw:user:vip").stream().filter(v -> "1".equals(v.get("uid")) && "1".equals(v.get("vid"))).count());
	}

	/**
	 * The instance overloads pass this test's host to the static versions.
	 */
	private MerchantVIPImageActivity openCard(MerchantVIPActivity list, String name) {
		return openCard(host, list, name);
	}

	/** The page of the offer name, opened from the offers list. */
	static MerchantVIPImageActivity openCard(AppHost host, MerchantVIPActivity list, String name) {
		// tapRow from MyVipTest taps the row with this card name.
		MyVipTest.tapRow(list.getListView(), name);
		// Also matching the shown card name means a card page that was already on top is not taken
		// by mistake.
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantVIPImageActivity && name.equals(text(host.top(), R.id.vip_vname)), 10000));
		return (MerchantVIPImageActivity) host.top();
	}

	private MerchantVIPActivity openList(Activity main) {
		return openList(host, main);
	}

	/** The offers list (Main ▸ Merchant ▸ btn_2), once its four offers are listed. */
	static MerchantVIPActivity openList(AppHost host, Activity main) {
		MainTabsTest.menu(main, R.id.radio_merchant, R.id.btn_2);
		// This wait is not asserted; if the list never opens, the cast on the next line fails
		// instead.
		host.runUntil(() -> host.screen() instanceof MerchantVIPActivity, 5000);
		MerchantVIPActivity list = (MerchantVIPActivity) host.screen();
		// Returns only once all four seed offers are listed, so callers can filter or tap rows
		// right away.
		assertTrue(host.runUntil(() -> cards(list).size() == 4, 10000));
		return list;
	}
}
