/*
 * Checks the provider list screen and a provider's settings screen. The list must have two rows
 * with labels and icons, and the second provider's fields are edited through dialogs. Leaving by
 * the back key must send the settings to the backend, and they must show again when the screen is
 * reopened. row reads an adapter item as a map; open taps a provider row and waits for
 * UserExtProviderActivity; edit taps a row, types into the dialog's value field, confirms and
 * idles the main looper.
 */
package com.cyraria.andriod.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cyraria.andriod.AppHost.text;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.activity.R;

/** The third-party accounts to sync to; a provider's settings are sent on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSyncTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000281");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static Map<?, ?> row(ListView list, int row) {
		return (Map<?, ?>) list.getAdapter().getItem(row);
	}

	/** Taps the provider's row and waits for its settings screen. */
	private Activity open(Activity providers, int row) {
		ListView grid = (ListView) providers.findViewById(R.id.blog_sync_gride);
		grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
		assertTrue(host.runUntil(() -> host.top() instanceof UserExtProviderActivity, 10000));
		return host.top();
	}

	private void edit(ListView list, int row, String value) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.common_dialog_value)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted, so the list shows the new
		// value before the next edit or check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editedProviderIsSentOnBack() {
		host.startAs("alice");
		Activity providers = host.start(new Intent(host.app, ProviderActivity.class));
		assertEquals(host.app.getString(R.string.user_setting_provider), text(providers, R.id.dis_title));
		ListView grid = (ListView) providers.findViewById(R.id.blog_sync_gride);
		assertTrue(host.runUntil(() -> grid.getAdapter() != null, 10000));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("新浪微博", row(grid, 0).get("blog_sync_label"));
		assertEquals(R.drawable.sina, row(grid, 0).get("blog_sync_image"));
		assertEquals(R.drawable.qq, row(grid, 1).get("blog_sync_image"));

		Activity qq = open(providers, 1);
		ListView list = (ListView) qq.findViewById(R.id.user_ext_provider_gride);
		// Row 0 is tapped with no dialog step, yet the check below expects it to read issyn_yes
		// afterwards.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		edit(list, 1, "10001");
		edit(list, 2, "ab&123");
		assertEquals(host.app.getString(R.string.user_ext_provider_issyn_yes), row(list, 0).get("userinfo_value"));
		// The password row shows six asterisks while the backend must receive "ab&123" exactly as
		// typed; the & survives only if the app escapes it on the way.
		assertEquals("******", row(list, 2).get("userinfo_value"));
		// Both key down and key up are dispatched, as a real back press produces.
		qq.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		qq.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Any matching item in the pool satisfies the check, so other stored items do not matter.
		assertTrue(host.runUntil(() -> host.backend.items("dw:user:ext:provider").stream()
				.anyMatch(p -> "1".equals(p.get("uid")) && "2".equals(p.get("pid")) && "10001".equals(p.get("account"))
						&& "ab&123".equals(p.get("password")) && "1".equals(p.get("issyn"))), 10000));
		// Back must return to the provider list, which is then on top again.
		assertEquals(providers, host.top());

		// 再次打开：显示已存的设置
		list = (ListView) open(providers, 1).findViewById(R.id.user_ext_provider_gride);
		assertEquals("10001", row(list, 1).get("userinfo_value"));
		assertEquals(host.app.getString(R.string.user_ext_provider_issyn_yes), row(list, 0).get("userinfo_value"));
	}
}
