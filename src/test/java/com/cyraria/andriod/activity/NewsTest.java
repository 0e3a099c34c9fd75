/*
 * Signs in as alice, has the backend push a shout from bob, and opens the news screen through the
 * notification's saved intent, the way a tap on the notice would. shout fills in the dialog raised
 * by shoutButton, then runs the main looper so its result is handled. The tests check the news
 * list loaded through dw:user:news. They also check that blank and overlong shouts are refused
 * with a toast before any dw:user:shout request is sent.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.activity.service.PushTest.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** My news, opened from a shout notice, and posting a shout there. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000078");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A shout push to alice; the user taps its notice. */
	private NewsActivity openFromNotice() {
		host.startAs("alice");
		Notification n = notice(host, 1, () -> host.backend.pushMessage("alice", "bob", "normal", "Bob 喊了一声", "shout", null));
		host.start(shadowOf(n.contentIntent).getSavedIntent());
		// Waits for both the screen and its first news rows.
		host.runUntil(() -> host.top() instanceof NewsActivity && ((NewsActivity) host.top()).mapList.size() > 0, 10000);
		return (NewsActivity) host.top();
	}

	private void shout(NewsActivity news, String text) {
		news.shoutButton.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.checkin_notice)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the click's toast or request is handled before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readNews() {
		NewsActivity news = openFromNotice();
		assertEquals(2, news.mapList.size());
		assertTrue(host.received("xmlns=\"dw:user:news\""));
		assertTrue(news.mapList.toString(), news.mapList.toString().contains("新书上架"));
	}

	@Test
	public void postShout() {
		NewsActivity news = openFromNotice();
		// A lone space counts as empty.
		shout(news, " ");
		assertEquals(host.app.getString(R.string.shout_empty_msg), ShadowToast.getTextOfLatestToast());
		StringBuilder tooLong = new StringBuilder();
		// 141 characters, which is refused with news_to_long.
		for (int n = 0; n < 141; n++)
			tooLong.append('字');
		shout(news, tooLong.toString());
		assertEquals(host.app.getString(R.string.news_to_long), ShadowToast.getTextOfLatestToast());
		// Neither refused shout reached the server.
		assertTrue(!host.received("xmlns=\"dw:user:shout\""));
		shout(news, "大家好");
		host.runUntil(() -> ShadowToast.showedToast(host.app.getString(R.string.news_shout_succeed)), 10000);
		assertTrue(host.received("<notice>大家好</notice>"));
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.news_shout_succeed)));
	}
}
