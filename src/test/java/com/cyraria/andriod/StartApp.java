/*
 * Drives one full first start as a single JUnit test, then keeps running 3 more seconds so the
 * main tabs can settle. note is called at every step but records a screen only when the innermost
 * activity changes. Pictures are numbered in the order reached and named after the activity shown.
 */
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


/**
 * The start (README): starts the backend stand-in with a data file (-Dstart.data, default the seed), then the
 * manifest's launcher activity on a device (-Dstart.device) as a new user (intro pages, guest account, first city),
 * and runs the app until the main tabs show and settle,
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
		// Both values can be overridden with system properties, and the seed and a fixed device id
		// are the defaults.
		host = new AppHost(System.getProperty("start.data", AppHost.SEED), System.getProperty("start.device", "860000000000001"));
		try {
			// 新设备先看介绍页，翻过最后一页进入游客登录，选城市，到主页
			host.startAsGuest(this::note);
			// A condition that is always false runs the full 3 s, noting each change.
			host.runUntil(() -> {
				note();
				return false;
			}, 3000);
			// 稳定后的主页再拍一张
			shown = null;
			// Clearing shown forces note to record the current screen again.
			note();
		} finally {
			// Runs even if the start fails, so timers, connections and the backend do not outlive
			// the run.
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
		// A tab child is printed after its host, separated by " > ".
		String name = a == top ? a.getClass().getSimpleName() : top.getClass().getSimpleName() + " > " + a.getClass().getSimpleName();
		File dir = new File("target/screens");
		dir.mkdirs();
		// ++count numbers pictures from 01, so the first screen gives 01-<class>.png.
		File png = new File(dir, String.format("%02d-%s.png", ++count, a.getClass().getSimpleName()));
		try {
			View v = top.getWindow().getDecorView();
			// A view not yet laid out has width 0, and max with 1 keeps createBitmap from
			// rejecting it, giving a 1x1 picture.
			Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			// A failed picture only drops the file name from the printed line.
			png = null;
		}
		System.out.println("screen: " + name + (png == null ? "" : "  (" + png + ")"));
	}
}
