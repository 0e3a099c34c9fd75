/*
 * Drives the profile screen end to end through an AppHost. Each test logs in, walks from the
 * settings tab to settings item 1, and then acts on the screen's rows and dialogs. It checks three
 * kinds of result: the values in the list adapter, the toasts shown, and what the stub backend
 * received or stored. The helpers profile(), value() and edit() carry the navigation and row
 * handling. They need startAs to have run first, because they read views from the host's top and
 * current screens.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cyraria.andriod.AppHost.text;

import java.io.File;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.cyraria.andriod.AppHost;

/** The profile screen from settings item 1. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	static final String DEVICE = "860000000000025";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own host, built from AppHost.SEED and this device id. tearDown stops
		// it again.
		host = new AppHost(AppHost.SEED, DEVICE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Settings item 1. */
	private Activity profile() {
		RadioButton setting = (RadioButton) host.top().findViewById(R.id.radio_setting);
		// Clicking a radio button that is already checked may not switch screens. So when settings
		// is already selected, the test first moves to the hot tab and waits for it, and the click
		// below then always changes the tab.
		if (setting.isChecked()) {
			((RadioButton) host.top().findViewById(R.id.radio_hot)).performClick();
			assertTrue(host.runUntil(() -> host.onScreen(HotRecommendTabActyivity.class), 5000));
		}
		setting.performClick();
		assertTrue(host.runUntil(() -> host.screen() instanceof UserSettingActivity, 5000));
		Activity settings = host.screen();
		ListView list = (ListView) settings.findViewById(R.id.user_setting_gride1);
		// The row view is built straight from the adapter, with no parent view to recycle, so the
		// click works even before the list is laid out. Position and id are both 0, the first
		// settings item.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The check against the settings instance makes sure the wait ends only when a new screen
		// has replaced the settings one.
		assertTrue(host.runUntil(() -> host.screen() instanceof UserInfoActivity && host.screen() != settings, 5000));
		return host.screen();
	}

	private static String value(Activity profile, int row) {
		ListView list = (ListView) profile.findViewById(R.id.userinfo_gride);
		// Each adapter row is a map, and the shown text sits under "userinfo_value". If the key is
		// missing, String.valueOf returns "null" and no exception is thrown.
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row)).get("userinfo_value"));
	}

	/** Taps a row and enters a value in its dialog. */
	private void edit(Activity profile, int row, String value) {
		ListView list = (ListView) profile.findViewById(R.id.userinfo_gride);
		// Tapping a row opens a dialog with one text field. That dialog becomes the latest
		// AlertDialog read on the next line.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.common_dialog_value)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming may post work to the main looper. Running the host for 100 ms lets the
		// adapter update, or a toast appear, before the caller asserts.
		host.run(100);
	}

	@Test
	public void profileShowsTheAccount() {
		host.startAs("alice");
		Activity profile = profile();
		assertEquals(host.app.getString(R.string.my_profile), text(profile, R.id.dis_title));
		assertEquals("alice (昵称:Alice)", text(profile, R.id.mainpage_userName));
		// The profile list has nine rows, and row 0 holds the nickname shown in brackets in the
		// header.
		assertEquals(9, ((ListView) profile.findViewById(R.id.userinfo_gride)).getAdapter().getCount());
		assertEquals("Alice", value(profile, 0));
		// Opening the profile must send a vcard-temp query naming the account's address to the
		// backend. The test allows 10 s for it.
		assertTrue(host.runUntil(() -> host.received("vcard-temp", "alice@messaging.example"), 10000));
	}

	@Test
	public void editedProfileIsSentOnLeaving() {
		host.startAs("alice");
		Activity profile = profile();
		edit(profile, 0, "Ally");
		assertEquals("Ally", value(profile, 0));
		ListView list = (ListView) profile.findViewById(R.id.userinfo_gride);
		// Row 1 opens no dialog. A tap sets the value directly, and the next line reads it as the
		// male label.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(host.app.getString(R.string.userinfo_value_male), value(profile, 1));
		// 再次打开资料页：旧页面关闭时上传
		Activity again = profile();
		// Nothing goes to the backend while the page is open. The stored name changes only after
		// the first profile is closed, so the wait here is for the backend copy, not for the
		// screen.
		assertTrue(host.runUntil(() -> "Ally".equals(host.backend.account("alice").get("name")), 10000));
		// After one tap on row 1 the backend holds "1" for sex, the value the male label stands
		// for.
		assertEquals("1", host.backend.account("alice").get("sex"));
		assertEquals("Ally", value(again, 0));
	}

	@Test
	public void badMailOrMobileIsNotSaved() {
		host.startAs("alice");
		Activity profile = profile();
		edit(profile, 4, "not-a-mail");
		assertEquals(host.app.getString(R.string.user_binding_message_input_mail), ShadowToast.getTextOfLatestToast());
		// "23800000000" has 11 digits but starts with 2, so it is refused with the mobile toast.
		edit(profile, 5, "23800000000");
		assertEquals(host.app.getString(R.string.user_binding_message_input_mobile), ShadowToast.getTextOfLatestToast());
		// "1380000000" starts with 1 but has only 10 digits, so it is refused as well.
		edit(profile, 5, "1380000000");
		assertEquals(host.app.getString(R.string.user_binding_message_input_mobile), ShadowToast.getTextOfLatestToast());
		assertTrue(!"not-a-mail".equals(value(profile, 4)));
		// Neither refused number may have replaced the stored value. Only the 11-digit
		// "13900000001" below is kept.
		assertTrue(!value(profile, 5).startsWith("2") && !"1380000000".equals(value(profile, 5)));
		edit(profile, 5, "13900000001");
		assertEquals("13900000001", value(profile, 5));
	}

	/** With the phone's own picture decoding, as the start runs. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPictureBecomesTheAvatar() throws Exception {
		host.startAs("alice");
		Activity profile = profile();
		profile.findViewById(R.id.mainpage_image).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.from_pics), shadowOf(choice).getItems()[1].toString());
		// Item 1 of the avatar choice dialog is the picture-gallery entry, as the assertion above
		// confirms.
		shadowOf(choice).clickOnItem(1);
		// 图库应用：把选中的图片写到请求给出的文件，返回 OK
		Intent pick = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The gallery request carries an EXTRA_OUTPUT file URI. The test plays the gallery app and
		// writes the picture to that path itself.
		File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The image is 120 by 160 pixels. The width of 120 is checked on the avatar at the end to
		// prove the avatar came from this file.
		ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "jpg", out);
		// The result is routed through the top activity with "UserInfoActivity" as the who
		// argument, so it reaches the embedded profile screen. It carries request code 1,
		// RESULT_OK and an empty data intent. The picture itself is read from the file written
		// above, not from the intent.
		ReflectionHelpers.callInstanceMethod(host.top(), "dispatchActivityResult",
				ClassParameter.from(String.class, "UserInfoActivity"), ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		// Success means the backend stored a vcard-temp item for the account. The request must
		// also have contained BINVAL, meaning the picture went inside the vCard.
		assertTrue(host.runUntil(() -> host.backend.items("vcard-temp").stream()
				.anyMatch(v -> "alice".equals(v.get("username"))), 10000));
		assertTrue(host.received("BINVAL"));
		ImageView avatar = (ImageView) profile.findViewById(R.id.mainpage_image);
		// Native graphics mode decodes the JPEG for real, so the bitmap width matches the written
		// image.
		assertEquals(120, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}
}
