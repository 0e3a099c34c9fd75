/*
 * Robolectric tests for the membership card application form. openForm opens alice's form from a
 * merchant card. The tests check the list of missing fields, attaching a photo from a file copied
 * into the picker's output, the XML sent, the card saved locally, a form sent without its required
 * photo, and reapplying for bob's rejected card with his earlier answers filled in. One test
 * builds form XML directly through XmlParser.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cyraria.andriod.AppHost.text;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.xmpp.provider.XmlParser;

/** The application form an offer with required fields leads to. */
@RunWith(RobolectricTestRunner.class)
public class VipApplyTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000054");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** An offer with required fields leads to the form; empty ones are listed; the photo goes to the picture server; a filled form is sent with the card's fields and the screen closes. */
	@Test
	public void appliesWithTheForm() throws Exception {
		Activity form = openForm();
		// The first submit is empty. The dialog lists name, mobile and info, but not phone, and
		// nothing is sent.
		form.findViewById(R.id.vip_apply_buttion).performClick();
		assertEquals(form.getString(R.string.vip_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		String missing = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(missing.contains(form.getString(R.string.name_null)));
		assertTrue(missing.contains(form.getString(R.string.cellphone_null)));
		assertTrue(missing.contains(form.getString(R.string.info_null)));
		assertFalse(missing.contains(form.getString(R.string.phone_null)));
		assertFalse(host.received("dw:user:ask:vip"));

		((TextView) form.findViewById(R.id.vip_apply_name)).setText("Alice");
		((TextView) form.findViewById(R.id.vip_apply_mobile)).setText("13800000001");
		((TextView) form.findViewById(R.id.vip_apply_marchant_require)).setText("周末取卡");
		form.findViewById(R.id.mainpage_image).performClick();
		// Item 1 of the picture dialog starts an activity whose "output" extra is the Uri where
		// the photo is expected.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(form.getApplication()).getNextStartedActivity();
		// A stub image is copied to that Uri's path, then RESULT_OK is delivered, as if a camera
		// had written the file.
		Files.copy(Paths.get("stubs/backend/data/files/image/ftp/20261201/f1.jpg"), Paths.get(((Uri) pick.getParcelableExtra("output")).getPath()));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent());
		form.findViewById(R.id.vip_apply_buttion).performClick();
		assertTrue(host.runUntil(() -> form.isFinishing(), 10000));
		assertEquals(form.getString(R.string.vipApply_waitmerchant), ShadowToast.getTextOfLatestToast());
		// 回到卡页：已申请，申请按钮不再显示
		assertTrue(host.top() instanceof MerchantVIPImageActivity);
		// Back on the card, apply_button is GONE once the application has been sent.
		assertEquals(View.GONE, host.top().findViewById(R.id.apply_button).getVisibility());
		assertTrue(host.received("<name>Alice</name><mobile>13800000001</mobile>"));
		// The server stores the photo under /ftp/ and a folder named by today's date in yyyyMMdd
		// format.
		assertTrue(host.received("<image>/ftp/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/alice_avatar.jpg</image>"));
		// Exactly one card record for uid 1 and vid 1 exists on the server.
		assertEquals(1, host.backend.items("dw:user:vip").stream().filter(v -> "1".equals(v.get("uid")) && "1".equals(v.get("vid"))).count());
		// 卡带着名称存入我的会员卡
		ArrayList<WeakHashMap<String, Object>> mine = new ArrayList<WeakHashMap<String, Object>>();
		((UserVipApplyActivity) form).myVipDBHelper.searchLoadAll(mine, "alice", "湘菜馆会员卡", "");
		assertEquals(1, mine.size());
	}

	/** What the user types goes into the form's XML as text, so a name with & or < still reads back. */
	@Test
	public void typedMarkupStaysText() {
		// A template with name and mobile elements is filled from the map and parsed back. The
		// name must come back with & and < intact.
		WeakHashMap<String, String> typed = new WeakHashMap<String, String>();
		typed.put("name", "Tom & <Jerry>");
		String xml = new XmlParser("<userinfo><name>0</name><mobile>0</mobile></userinfo>").hashMapChangeXml(typed).toString();
		assertEquals("Tom & <Jerry>", new XmlParser(xml).getWeakHashMap_xml().get("name"));
	}

	/** A form that asks for a photo is not sent without one. */
	@Test
	public void asksForTheRequiredPhoto() {
		Activity form = openForm();
		((TextView) form.findViewById(R.id.vip_apply_name)).setText("Alice");
		((TextView) form.findViewById(R.id.vip_apply_mobile)).setText("13800000001");
		((TextView) form.findViewById(R.id.vip_apply_marchant_require)).setText("周末取卡");
		form.findViewById(R.id.vip_apply_buttion).performClick();
		// The message is trimmed before comparing. The 500 ms run then leaves time for any stray
		// send to appear.
		assertEquals(form.getString(R.string.image_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		host.run(500);
		assertFalse(host.received("dw:user:ask:vip"));
	}

	/** A rejected card offers to apply again; the form comes filled with the earlier answers and goes back to my cards; the next card's form shows the saved job and age in their own boxes. */
	@Test
	public void reappliesForARejectedCard() {
		Activity main = host.startAs("bob");
		MyVipActivity list = MyVipTest.openMyVip(host, main);
		// bob has four cards, and 书店会员卡 is the rejected one that shows vip_afresh.
		assertTrue(host.runUntil(() -> MyVipTest.cards(list).size() == 4, 10000));
		Activity card = VipCardTest.openCard(host, list, "书店会员卡");
		assertTrue(host.runUntil(() -> card.findViewById(R.id.vip_afresh).getVisibility() == View.VISIBLE, 5000));
		card.findViewById(R.id.vip_afresh).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserVipApplyActivity, 5000));
		Activity form = host.top();
		assertEquals("Bob", text(form, R.id.vip_apply_name));
		assertEquals("13800000002", text(form, R.id.vip_apply_mobile));
		form.findViewById(R.id.vip_apply_buttion).performClick();
		// A reapplication returns to MyVipActivity rather than the card. The request carries uvid
		// 4, vid 2 and uid 2.
		assertTrue(host.runUntil(() -> host.top() instanceof MyVipActivity, 10000));
		assertEquals(form.getString(R.string.vipApply_waitmerchant), ShadowToast.getTextOfLatestToast());
		assertTrue(host.received("<query xmlns=\"dw:user:ask:vip\"><uvid>4</uvid><vid>2</vid><uid>2</uid>"));
		assertTrue(host.received("<name>Bob</name><mobile>13800000002</mobile>"));
		// 另一张卡的申请表：重新申请时保存的职业和年龄各在自己的框里
		host.activities.stream().filter(a -> a != main).forEach(Activity::finish);
		// Every screen except main is finished first, so the card list opens from the main screen.
		MerchantVIPImageActivity next = MerchantVipTest.openCard(host, MerchantVipTest.openList(host, main), "书店金卡");
		next.findViewById(R.id.apply_button).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserVipApplyActivity, 5000));
		assertEquals("教师", text(host.top(), R.id.vip_apply_profession));
		// The saved job and age show as 教师 and 35 in their own boxes.
		assertEquals("35", text(host.top(), R.id.vip_apply_age));
	}

	private Activity openForm() {
		// radio_merchant with btn_2 opens the merchant card list. More than four entries must load
		// before the row is tapped by name.
		MainTabsTest.menu(host.startAs("alice"), R.id.radio_merchant, R.id.btn_2);
		host.runUntil(() -> host.screen() instanceof MerchantVIPActivity, 5000);
		ListView l = ((MerchantVIPActivity) host.screen()).getListView();
		assertTrue(host.runUntil(() -> l.getAdapter().getCount() > 4, 10000));
		MyVipTest.tapRow(l, "湘菜馆会员卡");
		assertTrue(host.runUntil(() -> host.top() instanceof MerchantVIPImageActivity
				&& "湘菜馆会员卡".equals(text(host.top(), R.id.vip_vname)), 10000));
		host.top().findViewById(R.id.apply_button).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserVipApplyActivity, 5000));
		return host.top();
	}
}
