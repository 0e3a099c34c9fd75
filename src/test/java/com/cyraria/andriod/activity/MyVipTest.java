/*
 * Drives the member-card list screen with a new AppHost per test, started from the same seed and
 * stopped in tearDown. Each test reaches the screen through openMyVip, which starts a user, taps
 * through the main tabs' menu and waits until the expected rows are listed. tapRow, cards and
 * uploaded read rows or click them by their vip_name text or adapter map. Deleting and editing
 * both go through the dialog that a row tap raises once the delete button is toggled. Checks look
 * at the XML the app sent and the records the backend keeps, and runUntil waits, with a time
 * limit, for asynchronous replies to land first.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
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
import com.cyraria.andriod.activity.db.helper.AddMyVipDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.UserVip;

/** The "my VIP cards" list reached from the main tabs' "Mine" menu. */
@RunWith(RobolectricTestRunner.class)
public class MyVipTest {
	/**
	 * Built fresh in setUp for every test, so no sign-in or received message carries over from one
	 * test to the next.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000051");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Bob's own cards and his uploaded card, fetched from the server, in one list. */
	@Test
	public void listsOwnAndUploadedCards() {
		// Waits for four rows, bob's own cards plus his uploaded one, before checking their names.
		MyVipActivity vip = openMyVip(host, "bob", 4);
		// containsAll rather than equals, so the order in which the two queries answer does not
		// matter; on failure the message is the list's text.
		assertTrue(cards(vip).toString(), cards(vip).containsAll(List.of("湘菜馆会员卡", "湘菜馆金卡", "书店会员卡", "健身卡")));
		// Both queries, own cards and uploaded cards, carry uid 2 for bob.
		assertTrue(host.received("dw:user:vip\"><uid>2</uid>"));
		assertTrue(host.received("dw:user:upload:vip\"><uid>2</uid>"));
	}

	/** A search shows the matches only; no match tells not_vip. */
	@Test
	public void searchesMyCards() {
		MyVipActivity vip = openMyVip(host, "bob", 4);
		vip.findViewById(R.id.searchTextView1);
		((TextView) vip.findViewById(R.id.searchTextView1)).setText("健身");
		vip.findViewById(R.id.searchBtn1).performClick();
		// The search 健身 leaves only 健身卡 in the list.
		assertEquals(List.of("健身卡"), cards(vip));
		((TextView) vip.findViewById(R.id.searchTextView1)).setText("没有这张卡");
		vip.findViewById(R.id.searchBtn1).performClick();
		// An unmatched search empties the list rather than keeping the previous result, and the
		// not_vip toast says why.
		assertEquals(List.of(), cards(vip));
		assertEquals(vip.getString(R.string.not_vip), ShadowToast.getTextOfLatestToast());
	}

	/** In delete mode a tap asks first; Cancel keeps the card, OK deletes an uploaded or an own card on the server. */
	@Test
	public void deletesAnUploadedCard() {
		MyVipActivity vip = openMyVip(host, "bob", 4);
		// After this button, a tap on a row asks about the card instead of opening it.
		vip.findViewById(R.id.deletevipbutton).performClick();
		tapRow(vip.getListView(), "健身卡");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation shows the card's name as its message.
		assertEquals("健身卡", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets queued work run for 100 ms, so a delete started wrongly by Cancel would have time
		// to show before the count is checked.
		host.run(100);
		assertEquals(4, cards(vip).size());
		// 取消后同步照常结束
		vip.findViewById(R.id.synchrovipbutton).performClick();
		// list_null in the progress dialog means the sync found no local card to upload.
		assertTrue(host.runUntil(() -> vip.getString(R.string.list_null).equals(AppHost.dialogText()), 10000));
		tapRow(vip.getListView(), "健身卡");
		// A fresh confirmation; OK removes the row from the list, and the server delete follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result is not asserted; the assertFalse below fails if the row stayed.
		host.runUntil(() -> cards(vip).size() == 3, 2000);
		assertFalse(cards(vip).contains("健身卡"));
		// An uploaded card is deleted by its upload id, 1, with type DeleteUserUploadVip.
		assertTrue(host.runUntil(() -> host.received("<type>DeleteUserUploadVip</type><delid>1</delid>"), 5000));

		// 自己的会员卡按uvid删除
		tapRow(vip.getListView(), "湘菜馆金卡");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> cards(vip).size() == 2, 2000);
		assertFalse(cards(vip).contains("湘菜馆金卡"));
		// An own card goes out with type UserVip and its uvid, 3 for 湘菜馆金卡.
		assertTrue(host.runUntil(() -> host.received("<type>UserVip</type><delid>3</delid>"), 5000));
	}

	/** "Update" on an uploaded card opens its details; saving sends the change and closes. */
	@Test
	public void editsAnUploadedCard() {
		Activity edit = editUploadedCard();
		// The details form is filled from the card, here its number F0001.
		assertEquals("F0001", AppHost.text(edit, R.id.vip_vnumber));
		((TextView) edit.findViewById(R.id.vip_vnumber)).setText("F0002");
		edit.findViewById(R.id.vip_save_btn).performClick();
		// The screen finishes on save; wait for that before reading the add_ok toast.
		assertTrue(host.runUntil(() -> edit.isFinishing(), 5000));
		assertEquals(edit.getString(R.string.add_ok), ShadowToast.getTextOfLatestToast());
		// Checks that the update was sent and that the backend's first uploaded-card record now
		// holds the new number.
		assertTrue(host.runUntil(() -> host.received("<type>UpdateUserUploadVip</type>") && host.backend.items("dw:user:upload:vip").get(0).get("vnumber").equals("F0002"), 5000));
		// 没改分类，卡仍在原分类
		assertEquals("3", host.backend.items("dw:user:upload:vip").get(0).get("cid"));
	}

	/** Bob's uploaded card 健身卡: "update" in delete mode opens its details. */
	private Activity editUploadedCard() {
		MyVipActivity vip = openMyVip(host, "bob", 4);
		vip.findViewById(R.id.deletevipbutton).performClick();
		tapRow(vip.getListView(), "健身卡");
		// NEUTRAL is the dialog's update choice; in the other tests POSITIVE deletes and NEGATIVE
		// cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The details screen starts asynchronously, so top() is read only once it is on top.
		assertTrue(host.runUntil(() -> host.top() instanceof UserAddVIPInfoActivity, 5000));
		return host.top();
	}

	/** A category made on a card's details is a user category (cid from 100), and saving files the card under it. */
	@Test
	public void editsACardIntoANewCategory() {
		Activity edit = editUploadedCard();
		// top_vipbutton opens the new-category dialog, whose name field is etname.
		edit.findViewById(R.id.top_vipbutton).performClick();
		AlertDialog category = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) category.findViewById(R.id.etname)).setText("游泳");
		category.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the new category time to be made before saving uses it.
		host.run(100);
		edit.findViewById(R.id.vip_save_btn).performClick();
		// The backend record moves to cid 100, the first user category, from its former 3.
		assertTrue(host.runUntil(() -> "100".equals(host.backend.items("dw:user:upload:vip").get(0).get("cid")), 5000));
	}

	/** A category name already taken is refused, and saving keeps the card in its category. */
	@Test
	public void takenCategoryNameKeepsTheCardsCategory() {
		Activity edit = editUploadedCard();
		edit.findViewById(R.id.top_vipbutton).performClick();
		AlertDialog category = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) category.findViewById(R.id.etname)).setText("美食");
		// 美食 is already taken, so the dialog answers classify_exist; toastAfter returns the toast
		// raised by the click.
		assertEquals(edit.getString(R.string.classify_exist), host.toastAfter(() -> category.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		edit.findViewById(R.id.vip_save_btn).performClick();
		// The update still carries cid 3, the card's category before the refused name.
		assertTrue(host.runUntil(() -> host.received("<type>UpdateUserUploadVip</type>", "<cid>3</cid>"), 5000));
	}

	/** A guest without cards sees no_vip and is asked to register before uploading local cards. */
	@Test
	public void guestIsAskedToRegisterBeforeUpload() {
		// With no user signed in, the screen is opened from whatever main screen is on top.
		host.startAsGuest();
		Activity main = host.top();
		MyVipActivity vip = openMyVip(host, main);
		// A guest has no rows to count, so this waits on the empty view's text instead.
		assertTrue(host.runUntil(() -> vip.getString(R.string.no_vip).equals(vip.emptyView.getText().toString()), 10000));
		vip.findViewById(R.id.synchrovipbutton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// For a guest, sync stops at the buy_vip_tips question instead of uploading.
		assertEquals(vip.getString(R.string.buy_vip_tips), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof RegisterTabBarAcivity, 5000));
		// No upload was sent on the way to registering.
		assertFalse(host.received("SaveUserUploadVip"));
	}

	/** A member's two local cards go to the picture server and the server, each told by a toast, and are listed as uploaded. */
	@Test
	public void uploadsLocalCards() throws Exception {
		// startAs returns the main screen, whose context reaches the local card store.
		Activity main = host.startAs("bob");
		// Opens the local card store by name addMyVipDBHelper at SQLite_VERSION; cards saved here
		// are the local ones that sync uploads.
		AddMyVipDBHelper local = new AddMyVipDBHelper(main.getApplicationContext(), "addMyVipDBHelper", null, DWConstants.SQLite_VERSION);
		for (String name : List.of("swim", "tea")) {
			File img = new File(main.getCacheDir(), name + ".jpg");
			// Each local card needs a real image file, because upload also sends its picture.
			Files.copy(Paths.get("stubs/backend/data/files/image/ftp/20261201/f1.jpg"), img.toPath());
			UserVip card = new UserVip();
			card.setVname(name + "卡");
			card.setMname(name);
			card.setImageSrc(img.getPath());
			local.save(card, "bob");
		}
		MyVipActivity vip = openMyVip(host, main);
		// Six rows: bob's four server cards plus the two local ones.
		host.runUntil(() -> cards(vip).size() == 6, 10000);
		vip.findViewById(R.id.synchrovipbutton).performClick();
		String done = vip.getString(R.string.upload_succeed);
		// Each success toast is the card's name in brackets followed by upload_succeed; both
		// uploads get up to 30 s.
		assertTrue(host.runUntil(() -> ShadowToast.showedToast("[swim卡]" + done) && ShadowToast.showedToast("[tea卡]" + done), 30000));
		assertEquals(2, host.count("<type>SaveUserUploadVip</type>"));
		// Pictures land in a folder named for today's date in yyyyMMdd form and keep their local
		// file names.
		String day = "/ftp/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
		assertTrue(host.received(day + "swim.jpg") && host.received(day + "tea.jpg"));
		// After upload, both rows carry an upvid and the count stays 6, so an uploaded local card
		// is not listed twice.
		assertTrue(host.runUntil(() -> uploaded(vip).containsAll(List.of("swim卡", "tea卡")) && cards(vip).size() == 6, 5000));

		// 上传过的本地卡可再编辑保存
		vip.findViewById(R.id.deletevipbutton).performClick();
		tapRow(vip.getListView(), "swim卡");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserAddVIPInfoActivity, 5000));
		host.top().findViewById(R.id.vip_save_btn).performClick();
		// The edited local card goes out as UpdateUserUploadVip with its mname, like a card that
		// came from the server.
		assertTrue(host.runUntil(() -> host.received("<type>UpdateUserUploadVip</type><mname>swim</mname>"), 5000));
	}

	/** A second sync after an upload sends the uploaded card no second time. */
	@Test
	public void syncAgainSendsNoCardTwice() throws Exception {
		Activity main = host.startAs("bob");
		File img = new File(main.getCacheDir(), "swim.jpg");
		Files.copy(Paths.get("stubs/backend/data/files/image/ftp/20261201/f1.jpg"), img.toPath());
		UserVip card = new UserVip();
		card.setVname("swim卡");
		card.setMname("swim");
		card.setImageSrc(img.getPath());
		new AddMyVipDBHelper(main.getApplicationContext(), "addMyVipDBHelper", null, DWConstants.SQLite_VERSION).save(card, "bob");
		MyVipActivity vip = openMyVip(host, main);
		// Five rows: four server cards and one local card.
		host.runUntil(() -> cards(vip).size() == 5, 10000);
		vip.findViewById(R.id.synchrovipbutton).performClick();
		// ftp_end in the progress dialog marks the end of the first sync.
		assertTrue(host.runUntil(() -> vip.getString(R.string.ftp_end).equals(AppHost.dialogText()), 30000));
		// 再同步：没有要上传的卡
		vip.findViewById(R.id.synchrovipbutton).performClick();
		assertTrue(host.runUntil(() -> vip.getString(R.string.list_null).equals(AppHost.dialogText()), 30000));
		// Across both syncs, only one SaveUserUploadVip was sent.
		assertEquals(1, host.count("<type>SaveUserUploadVip</type>"));
	}

	/** user's cards (Main ▸ 我的 ▸ btn_2), once the n cards are listed. */
	static MyVipActivity openMyVip(AppHost host, String user, int n) {
		MyVipActivity vip = openMyVip(host, host.startAs(user));
		// Waits for exactly n rows, so callers act only on a fully loaded list.
		assertTrue(host.runUntil(() -> cards(vip).size() == n, 10000));
		return vip;
	}

	/**
	 * Opens the card list from the given main screen through the Mine tab's btn_2 and returns it
	 * once it is the current screen. The screen shown before the tap is kept, so a card list
	 * already on screen does not end the wait early.
	 */
	static MyVipActivity openMyVip(AppHost host, Activity main) {
		Activity prev = host.screen();
		MainTabsTest.menu(main, R.id.radio_register, R.id.btn_2);
		host.runUntil(() -> host.screen() instanceof MyVipActivity && host.screen() != prev, 5000);
		return (MyVipActivity) host.screen();
	}

	/** Taps the row whose card name reads name. */
	static void tapRow(ListView l, String name) {
		// Builds each row's view from the adapter instead of reading the ListView's laid-out
		// children; rows without a vip_name view are skipped.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v == null ? null : (TextView) v.findViewById(R.id.vip_name);
			if (t != null && name.equals(t.getText().toString())) {
				// Clicks with the built view, its position and its id, as a real tap reports them.
				l.performItemClick(v, i, l.getAdapter().getItemId(i));
				return;
			}
		}
		// Fails the test when no row has that name.
		throw new AssertionError("no row " + name);
	}

	/** The names of the listed cards that carry the server's upload id. */
	private static List<String> uploaded(MyVipActivity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getListView().getAdapter().getCount(); i++) {
			Object row = a.getListView().getAdapter().getItem(i);
			// Rows are maps, and a row counts as uploaded when its upvid value is not empty.
			if (row instanceof Map && !"".equals(String.valueOf(((Map<?, ?>) row).get("upvid")))) {
				out.add(String.valueOf(((Map<?, ?>) row).get("vname")));
			}
		}
		return out;
	}

	/** The card names the list shows. */
	static List<String> cards(ListActivity a) {
		return AppHost.rows(a.getListView(), R.id.vip_name);
	}
}
