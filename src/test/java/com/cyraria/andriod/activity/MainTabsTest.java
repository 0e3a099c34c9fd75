/*
 * Drives the main tab screen of a Robolectric-hosted app instance (AppHost) built from a seed data
 * set and a fixed device id. Each test makes its own host, acts through the tab radios and their
 * popup menus, and waits with runUntil for the expected screen or dialog. The helpers act on
 * whichever activity is on top. menu is static so other tests can reuse it to reach their list
 * screens. The update tests first write a data set whose version file differs from the seed's,
 * then look for the dialog whose title is the system-update string. tearDown stops the host only
 * when a test created one.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.cyraria.andriod.AppHost;

/** The main tabs, their radios and popup menus, the new-version notice, an auto-recommendation. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Every test here passes this device id to its own new AppHost.
	 */
	static final String DEVICE = "860000000000022";
	AppHost host;

	/**
	 * Gives each test a fresh directory, removed afterwards, to hold the data set that
	 * dataWithVersion builds.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Without this check, a test that failed before creating the host would also throw a
		// NullPointerException here, hiding the real failure.
		if (host != null) {
			host.stop();
		}
	}

	private void click(int radio) {
		((RadioButton) host.top().findViewById(radio)).performClick();
	}

	private PopupWindow popup(int radio) {
		// The radio keeps its popup in a non-public field named mPopupWindow, so it is read by
		// reflection; ReflectionHelpers throws if the field is missing.
		return ReflectionHelpers.getField(host.top().findViewById(radio), "mPopupWindow");
	}

	/** Opens a tab's popup menu and taps one of its buttons. */
	static void menu(Activity main, int radio, int button) {
		// The click must open the popup, which the next assertion checks, before any of its
		// buttons can be tapped.
		main.findViewById(radio).performClick();
		PopupWindow p = ReflectionHelpers.getField(main.findViewById(radio), "mPopupWindow");
		assertTrue(p.isShowing());
		// The button is looked up in the popup's own content view, not the activity, because the
		// menu items live only there.
		p.getContentView().findViewById(button).performClick();
		// Choosing an item must also close the popup; each later call to menu reopens it with a
		// new click.
		assertFalse(p.isShowing());
	}

	/** The update notice, once shown. */
	private AlertDialog updateNotice() {
		// The lambda cannot assign a local variable, so the found dialog goes into a one-element
		// array. The method returns null if no matching dialog appears within 10 s.
		String title = host.app.getString(R.string.system_update);
		AlertDialog[] found = new AlertDialog[1];
		host.runUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Other alert dialogs may be the latest one, and some have no title. The null check
			// skips those, and only a dialog titled with the system_update string is accepted.
			if (d != null && shadowOf(d).getTitle() != null && title.equals(shadowOf(d).getTitle().toString())) {
				found[0] = d;
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	private boolean shows(Class<?> screen) {
		// Uses onScreen rather than top() because the tab contents are hosted inside the tab
		// activity; gives up after 10 s and returns false.
		return host.runUntil(() -> host.onScreen(screen), 10000);
	}

	/** A data set like the seed whose version file names the given version. */
	private String dataWithVersion(String version, String isUpdate) throws Exception {
		// newFolder throws if the folder already exists, so this can be called only once per test.
		File dir = tmp.newFolder("data");
		// The seed's backend.xml is copied, and the version file is written under
		// files/image/config next to it. The host is given the copy's path.
		Files.copy(new File(AppHost.SEED).toPath(), new File(dir, "backend.xml").toPath());
		File config = new File(dir, "files/image/config");
		config.mkdirs();
		// Both values go into the XML as given. For example, ("2.3", "1") yields
		// <version>2.3</version><isUpdate>1</isUpdate>, which the forced-update tests expect to
		// produce a notice that cannot be cancelled.
		Files.write(new File(config, "android_version.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><versions><name>android</name><version>"
				+ version + "</version><isUpdate>" + isUpdate + "</isUpdate><upgradeURL></upgradeURL><win_client></win_client><client_num>3</client_num></versions>")
				.getBytes(StandardCharsets.UTF_8));
		return new File(dir, "backend.xml").getPath();
	}

	@Test
	public void homeShowsHotTabAndHidesFriendsFromGuests() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		// 新设备：引导页到最后一页，游客注册后先选城市
		StartTest.swipeIntro(host);
		assertTrue(host.runUntil(() -> host.top() instanceof UserCitySelectActivity, 30000));
		// The city screen's list of choices, read once it is on top.
		ListView cities = (ListView) host.top().findViewById(R.id.list_view);
		// Gives the list time to fill before its first row is built and clicked.
		host.run(300);
		// getView builds the row view for position 0, which is then passed in as the clicked view.
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof MainPageTabActivity, 10000));
		Activity main = host.top();
		assertTrue(host.runUntil(() -> host.onScreen(HotMerchantDiscountAcitivyt.class), 10000));
		assertTrue(((RadioButton) main.findViewById(R.id.radio_hot)).isChecked());
		// A guest's friends radio is gone; the logged-in alice in radiosSwitchTabs sees it.
		assertEquals(View.GONE, main.findViewById(R.id.radio_friend).getVisibility());
		assertTrue(host.onScreen(HotRecommendTabActyivity.class));
		// 版本文件为 2.1：不提示更新
		host.run(1500);
		// Passes when there is no dialog at all, a dialog without a title, or one whose title is
		// not the update title.
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latest == null || shadowOf(latest).getTitle() == null
				|| !host.app.getString(R.string.system_update).equals(shadowOf(latest).getTitle().toString()));
	}

	@Test
	public void radiosSwitchTabs() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		// startAs logs in as alice and returns the main tab activity.
		Activity main = host.startAs("alice");
		assertEquals(View.VISIBLE, main.findViewById(R.id.radio_friend).getVisibility());
		// Each radio click is checked by waiting for that tab's own screen.
		click(R.id.radio_setting);
		assertTrue(shows(UserSettingActivity.class));
		click(R.id.radio_friend);
		assertTrue(shows(UserRostersTabBarActivity.class));
		click(R.id.radio_hot);
		assertTrue(shows(HotRecommendTabActyivity.class));
	}

	@Test
	public void mineMenuOpensMyLists() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		host.startAs("alice");
		// btn_1 to btn_4 of the mine menu each open one of the user's lists. The popup closes
		// after every choice, so each call reopens it.
		menu(host.top(), R.id.radio_register, R.id.btn_1);
		assertTrue(shows(FavoritesDiscountActivity.class));
		menu(host.top(), R.id.radio_register, R.id.btn_2);
		assertTrue(shows(MyVipActivity.class));
		menu(host.top(), R.id.radio_register, R.id.btn_3);
		assertTrue(shows(PrizeListActivity.class));
		menu(host.top(), R.id.radio_register, R.id.btn_4);
		assertTrue(shows(FriendRecommendActivity.class));
		// After four menu choices the mine radio is still the checked one.
		assertTrue(((RadioButton) host.top().findViewById(R.id.radio_register)).isChecked());
	}

	@Test
	public void merchantMenuOpensMerchantLists() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		host.startAs("alice");
		menu(host.top(), R.id.radio_merchant, R.id.btn_1);
		assertTrue(shows(MyMerchantDiscountListActivity.class));
		menu(host.top(), R.id.radio_merchant, R.id.btn_2);
		assertTrue(shows(MerchantVIPActivity.class));
		menu(host.top(), R.id.radio_merchant, R.id.btn_3);
		assertTrue(shows(SpecialDiscountActivity.class));
	}

	@Test
	public void closingAMenuWithoutChoiceKeepsTheTab() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		host.startAs("alice");
		// 点击空白处关闭
		click(R.id.radio_register);
		PopupWindow mine = popup(R.id.radio_register);
		// Tapping the content view itself, rather than a button, is how a tap on the blank area is
		// simulated.
		mine.getContentView().performClick();
		assertFalse(mine.isShowing());
		// 再点一次按钮关闭
		click(R.id.radio_merchant);
		PopupWindow merchant = popup(R.id.radio_merchant);
		assertTrue(merchant.isShowing());
		// A second click on the same radio closes its open popup instead of opening it again.
		click(R.id.radio_merchant);
		assertFalse(merchant.isShowing());
		// Waits 500 ms so any late tab switch would have taken place; the hot tab must still be
		// checked and shown.
		host.run(500);
		assertTrue(((RadioButton) host.top().findViewById(R.id.radio_hot)).isChecked());
		assertTrue(host.onScreen(HotRecommendTabActyivity.class));
	}

	@Test
	public void newerVersionOffersTheUpdate() throws Exception {
		// isUpdate "0" makes 2.2 an optional update: the message ends with the version, the dialog
		// can be cancelled, and it has a negative button.
		host = new AppHost(dataWithVersion("2.2", "0"), DEVICE);
		host.startAs("alice");
		AlertDialog dialog = updateNotice();
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("2.2"));
		assertTrue(shadowOf(dialog).isCancelable());
		assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void forcedUpdateCannotBeDeclined() throws Exception {
		// isUpdate "1" makes the update forced: the dialog cannot be cancelled and its negative
		// button is hidden.
		host = new AppHost(dataWithVersion("2.3", "1"), DEVICE);
		host.startAs("alice");
		AlertDialog dialog = updateNotice();
		assertNotNull(dialog);
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void confirmingTheForcedUpdateOpensTheDownload() throws Exception {
		host = new AppHost(dataWithVersion("2.3", "1"), DEVICE);
		host.startAs("alice");
		updateNotice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the click's handler has started the download
		// activity before the next started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(host.app).getNextStartedActivity();
		// The download is opened as an ACTION_VIEW intent for a fixed address, not as an in-app
		// screen.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://update-host.example/download/", download.getDataString());
	}

	/** The pop-up sits at the bottom of the running screen with its title and page; a touch outside closes it. */
	@Test
	public void autoRecommendationPopsUpAndClosesOnOutsideTouch() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		Activity main = host.startAs("alice");
		// A plain object is enough here; the check at 229 only needs this same instance to be
		// registered under the name "nativeMethod".
		Object bridge = new Object();
		// Arguments are the host activity, the page address, the title and the bridge object; the
		// last argument is passed as null.
		Dialog d = AutoRecommendAlter.showWebAlert(main, "http://dwserver.example/recommend.html", "为你推荐", bridge, null);
		assertTrue(d.isShowing());
		assertEquals("为你推荐", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
		WebView page = (WebView) d.findViewById(R.id.webview);
		assertEquals("http://dwserver.example/recommend.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(bridge, shadowOf(page).getJavascriptInterface("nativeMethod"));
		// An ACTION_OUTSIDE event at (-10, -10) lies outside the dialog's window and must dismiss
		// it.
		d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
		assertFalse(d.isShowing());
	}
}
