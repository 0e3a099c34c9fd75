/*
 * Adds a personal card end to end, starting from the card list's add button. The flow goes through
 * the face-image screen, a gallery pick answered with a local PNG, and the crop screen's title
 * button. It then reaches a confirm screen and an info screen that saves a name and a number. Each
 * step waits with runUntil for the next activity to reach the top before touching it, because
 * screens start asynchronously. Native graphics mode lets the picked file decode into a real
 * bitmap. The last step reopens the list to prove the card was stored as well as shown.
 */
package com.cyraria.andriod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.cyraria.andriod.AppHost;

/** Adding a card of my own from a photo, through crop, confirm and details, to my list (the phone's picture decoding). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddVipTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// A fresh host is built for every test and stopped in tearDown, so no screens or backend
		// traffic carry over between tests.
		host = new AppHost(AppHost.SEED, "860000000000056");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void addsACardFromAPhoto() {
		Activity main = host.startAs("alice");
		MyVipActivity list = MyVipTest.openMyVip(host, main);
		list.findViewById(R.id.addvipbutton).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserAddVIPFcaeImageActivity, 5000));
		Activity face = host.top();
		face.findViewById(R.id.add_vip_pics).performClick();
		// 用户在图库里选了一张照片
		Intent pick = shadowOf(host.app).getNextStartedActivity();
		assertEquals("android.intent.action.GET_CONTENT", pick.getAction());
		Intent picked = new Intent().setData(Uri.fromFile(new File("stubs/backend/data/files/image/static/vip/v1.png").getAbsoluteFile()));
		shadowOf(face).receiveResult(pick, Activity.RESULT_OK, picked);
		assertTrue(host.runUntil(() -> host.top() instanceof UserAddVIPActivity, 5000));
		Activity crop = host.top();
		// Gives the crop screen 200 ms of looper time before its title button is pressed.
		host.run(200);
		crop.findViewById(R.id.title_button).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof ConfimVIPFaceImageActivity, 5000));
		// 确认页显示裁出的照片
		assertTrue(((BitmapDrawable) ((ImageView) host.top().findViewById(R.id.confim_vip_face_img)).getDrawable()).getBitmap().getWidth() > 0);
		host.top().findViewById(R.id.confim_vip_ok_btn).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserAddVIPInfoActivity, 5000));
		Activity info = host.top();
		((TextView) info.findViewById(R.id.vip_realname)).setText("我的健身卡");
		((TextView) info.findViewById(R.id.vip_vnumber)).setText("G0001");
		info.findViewById(R.id.vip_save_btn).performClick();
		// Saving finishes the info screen, and the latest toast must then be the add_ok string.
		assertTrue(host.runUntil(() -> info.isFinishing(), 5000));
		assertEquals(info.getString(R.string.add_ok), ShadowToast.getTextOfLatestToast());

		// The list is opened a second time and polled until the new card's name appears among its
		// cards.
		MyVipActivity again = MyVipTest.openMyVip(host, main);
		assertTrue(host.runUntil(() -> MyVipTest.cards(again).contains("我的健身卡"), 5000));
	}
}
