package com.cyraria.andriod;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.cyraria.andriod.activity.MainPageTabActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.util.MyScrollLayout;
import com.cyraria.andriod.xmpp.XMPPClient;

/**
 * The start (README): starts the backend stand-in with a data file (-Dstart.data, default the seed), then the
 * manifest's launcher activity on a device (-Dstart.device), and runs the app until the main tabs show and settle,
 * printing each screen reached and saving its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	AppHost host;
	Activity shown;
	int count;

	@Test
	public void start() throws Exception {
		host = new AppHost(System.getProperty("start.data", AppHost.SEED), System.getProperty("start.device", "860000000000001"));
		try {
			Activity first = host.launch();
			note();
			// 新设备先看介绍页：翻到最后一页再翻，进入登录检查
			MyScrollLayout pages = (MyScrollLayout) first.findViewById(R.id.ScrollLayout);
			if (pages != null) {
				for (int i = 1; i <= pages.getChildCount(); i++) {
					pages.snapToScreen(i);
					host.run(100);
				}
			}
			host.runUntil(() -> {
				note();
				return host.onScreen(MainPageTabActivity.class) && XMPPClient.connection != null
						&& XMPPClient.connection.isAuthenticated();
			}, 60000);
			host.runUntil(() -> {
				note();
				return false;
			}, 3000);
			shown = null;
			note();
		} finally {
			host.stop();
		}
	}

	/** Prints and pictures the screen when it changes. */
	private void note() {
		Activity a = host.screen();
		if (a == null || a == shown) {
			return;
		}
		shown = a;
		Activity top = host.top();
		String name = a == top ? a.getClass().getSimpleName() : top.getClass().getSimpleName() + " > " + a.getClass().getSimpleName();
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++count, a.getClass().getSimpleName()));
		try {
			View v = top.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			png = null;
		}
		System.out.println("screen: " + name + (png == null ? "" : "  (" + png + ")"));
	}
}
