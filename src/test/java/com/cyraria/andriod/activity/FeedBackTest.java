/*
 * Covers the feedback screen, settings item 11, for a logged-in member: sending, a failed send,
 * and the support call. openFeedBack waits for the screen, and the tests then use its public
 * fields (feedbackText, submitBtn, method_phone_button). A sent feedback shows up as one chat
 * message in the host's backend.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.xmpp.XMPPClient;

/** Feedback and the support call, from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, "860000000000072");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private FeedBackActivity openFeedBack() {
		host.startAs("alice");
		SettingsTest.item(SettingsTest.settings(host), 11);
		host.runUntil(() -> host.screen() instanceof FeedBackActivity, 5000);
		return (FeedBackActivity) host.screen();
	}

	@Test
	public void sendFeedback() {
		FeedBackActivity fb = openFeedBack();
		// 空白内容不发送
		fb.feedbackText.setText("  ");
		fb.submitBtn.performClick();
		assertEquals(host.app.getString(R.string.text_input), ShadowToast.getTextOfLatestToast());
		fb.feedbackText.setText("很好用");
		fb.submitBtn.performClick();
		// Waits for the backend to record a message. The next lines require exactly one, sent to
		// the feedback address.
		host.runUntil(() -> !host.backend.messages().isEmpty(), 5000);
		Map<String, String> m = host.backend.messages().get(0);
		assertEquals("feedback@service.example", m.get("to"));
		assertEquals(1, host.backend.messages().size());
		// The body carries the entered text in square brackets. The body itself is passed as the
		// assertion message, so a failure shows it.
		assertTrue(m.get("body"), m.get("body").contains("[很好用]"));
		// On success the input is cleared and submit_ok is shown.
		assertEquals("", fb.feedbackText.getText().toString());
		assertEquals(host.app.getString(R.string.submit_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSendKeepsText() {
		FeedBackActivity fb = openFeedBack();
		// Disconnecting before the click makes the send fail right away with send_fail, and the
		// typed text is kept.
		XMPPClient.disconnect();
		fb.feedbackText.setText("很好用");
		fb.submitBtn.performClick();
		assertEquals(host.app.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("很好用", fb.feedbackText.getText().toString());
	}

	@Test
	public void callSupport() {
		FeedBackActivity fb = openFeedBack();
		fb.method_phone_button.performClick();
		// The call intent is captured, not launched. Its data is tel: followed by the abooutus_tel
		// string.
		Intent call = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + host.app.getString(R.string.abooutus_tel), call.getDataString());
	}
}
