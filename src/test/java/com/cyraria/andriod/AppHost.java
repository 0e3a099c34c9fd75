/*
 * Runs the app under Robolectric as a phone would, one host per test. The constructor sets the
 * device id, permission and XML parser, resets static app state and starts the backend from a data
 * file. start, runUntil and end then drive activity lifecycles as a stack: they pause and stop the
 * activity below and resume it when the top one finishes. runUntil is the heartbeat: it advances
 * the main looper, launches the activities and services the app asked for, ends finished
 * activities and checks a condition. Helpers read views, toasts and dialogs, and stop must be
 * called last.
 */
package com.cyraria.andriod;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import com.cyraria.andriod.activity.MainPageTabActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.UserCitySelectActivity;
import com.cyraria.andriod.activity.UserRostersTabBarActivity;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.DBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.service.MessageService;
import com.cyraria.andriod.activity.util.MyScrollLayout;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.cyraria.openfire.model.User;

import stub.backend.Backend;

/**
 * The Android host's part for the tests and the start: what a phone gives the app (device id, the
 * permission, activity and service starts) under Robolectric, with the backend stand-in.
 */
public class AppHost {
	/**
	 * A relative path, so it resolves against the working directory.
	 */
	public static final String SEED = "stubs/backend/data/backend.xml";

	public final Application app;
	public final Backend backend;
	/**
	 * Every activity passed to start, in start order, finished ones included; top() scans it from
	 * the end.
	 */
	public final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Services built by startService, kept so stop() can cancel the MessageService timers.
	 */
	public final List<Service> services = new ArrayList<Service>();
	/** The XMPP connections the app opened: they end with the test, as with the phone's process. */
	private static final List<Connection> CONNECTIONS = new ArrayList<Connection>();
	static {
		// The listener runs on whatever thread creates a connection, hence the lock; it records
		// connections from every test in the JVM until stop() clears the list.
		Connection.addConnectionCreationListener(c -> {
			synchronized (CONNECTIONS) {
				CONNECTIONS.add(c);
			}
		});
	}
	/** The activities not yet destroyed, and those of them stopped under another. */
	private final Map<Activity, ActivityController<? extends Activity>> live = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * Membership lets start and end avoid pausing or stopping an activity twice.
	 */
	private final Set<Activity> stopped = new HashSet<Activity>();
	/** The device id every screen reads. */
	public String deviceId;

	public AppHost(String dataFile, String deviceId) throws Exception {
		// SDK 35's sandbox-activity check needs a system context Robolectric lacks (tab children).
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// Every boolean flag method answers false and anything else answers null, so all sandbox
		// features read as off.
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
		app = RuntimeEnvironment.getApplication();
		// App code that reads the device id needs this permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = deviceId;
		shadowOf(tm).setDeviceId(deviceId);
		// 手机上每个界面读到的都是同一个设备号
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle b) {
				// Each activity can get its own TelephonyManager, so the id is set again before
				// every creation. Reading the field at call time picks up later changes to
				// deviceId.
				shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AppHost.this.deviceId);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// 手机的 SAX 解析器处理命名空间（处理器拿到 localName）；JDK 的默认不处理
		System.setProperty("javax.xml.parsers.SAXParserFactory", PhoneSaxParserFactory.class.getName());
		// Each test is a new install in a new process: the app's shared flags and database handle start afresh.
		newProcess(DWConstantVariable.class);
		// Must run before any activity starts: the first call in the JVM records the values these
		// fields hold as their starting values.
		newProcess(XMPPClient.class);
		newProcess(ShareHandler.class);
		newProcess(UserRostersTabBarActivity.class);
		DBHelper.db = null;
		BaiduMapUtil.location = null;
		BaiduMapUtil.latLongString = null;
		// Drops any connection left from an earlier test before this test's backend starts.
		XMPPClient.disconnect();
		backend = Backend.start(new File(dataFile));
	}

	/**
	 * Static, so it spans every test in the JVM and is keyed by the Field object.
	 */
	private static final Map<Field, Object> FIRST = new HashMap<Field, Object>();

	/** Puts the class's static fields back to the values they had when the first test began, collections empty. */
	private static void newProcess(Class<?> cls) throws IllegalAccessException {
		for (Field f : cls.getDeclaredFields()) {
			// Final fields are skipped entirely, so their collections are not emptied either.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				// First sighting records the value and later sightings restore it. A restored
				// collection is the same object that is cleared just below, so it comes back empty
				// rather than with its first contents.
				if (!FIRST.containsKey(f)) {
					FIRST.put(f, f.get(null));
				} else {
					f.set(null, FIRST.get(f));
				}
				Object v = f.get(null);
				if (v instanceof Collection) {
					((Collection<?>) v).clear();
				} else if (v instanceof Map) {
					((Map<?, ?>) v).clear();
				}
			}
		}
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * A new device: the intro pages, swiped to the end, start the guest account; the first city offered is
	 * chosen; runs to the main tabs.
	 */
	public Activity startAsGuest() {
		return startAsGuest(() -> {
		});
	}

	/** As startAsGuest(), calling watch at each step (the start uses it to note each screen). */
	public Activity startAsGuest(Runnable watch) {
		Activity splash = launch();
		watch.run();
		MyScrollLayout pages = (MyScrollLayout) splash.findViewById(R.id.ScrollLayout);
		// i runs from 1 to the child count, so the last snap is one past the last page index, with
		// 50 ms of running after each. With no ScrollLayout the loop is skipped.
		for (int i = 1; pages != null && i <= pages.getChildCount(); i++) {
			pages.snapToScreen(i);
			run(50);
		}
		// Waits up to 30 s for either the city picker or a completed login, so a start that never
		// shows the picker still goes through.
		runUntil(() -> {
			watch.run();
			return top() instanceof UserCitySelectActivity || loggedIn();
		}, 30000);
		if (top() instanceof UserCitySelectActivity) {
			ListView cities = (ListView) top().findViewById(R.id.list_view);
			// Rows load after the screen shows, so the code waits for at least one.
			runUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0, 5000);
			watch.run();
			int row = 0;
			// Rows whose item is not ContentValues, such as headers, are passed over.
			while (!(cities.getAdapter().getItem(row) instanceof ContentValues)) {
				row++;
			}
			// The click goes to the list's item listener as a tap would, with the row used as both
			// position and id.
			cities.performItemClick(cities.getAdapter().getView(row, null, cities), row, row);
		}
		runUntil(() -> {
			watch.run();
			return loggedIn();
		}, 30000);
		return top();
	}

	private boolean loggedIn() {
		// Logged in means the main tabs are the top screen or its current child at any depth, and
		// the shared connection is authenticated.
		return onScreen(MainPageTabActivity.class) && XMPPClient.connection != null
				&& XMPPClient.connection.isAuthenticated();
	}

	/** A returning member: the account's profile stored as the app stores it after a login; runs to the main tabs. */
	public Activity startAs(String username) {
		Map<String, String> account = backend.account(username);
		User user = new User();
		// The uid is parsed from a string, so a missing or non-numeric uid throws.
		user.setUid(Integer.valueOf(account.get("uid")));
		user.setUsername(username);
		user.setName(account.get("name"));
		user.setMobile(account.get("mobile"));
		user.setMail(account.get("mail"));
		// Both records are written before launch so the app finds them when it starts.
		new CurrentUserDBHelper(app, "currentUserDBHelper", null, DWConstants.SQLite_VERSION)
				.saveCurrentUser(user, account.get("password"), "1");
		new SystemDBhelper(app, "SystemDBhelper", null, DWConstants.SQLite_VERSION)
				.insertsys(SystemUtil.date_formate7.format(new Date()), "login", "refresh");
		launch();
		runUntil(this::loggedIn, 30000);
		return top();
	}

	/** Starts an activity as the system would for this intent: the one below pauses and stops. */
	public Activity start(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			// An implicit intent is resolved through the package manager; if nothing matches, ri
			// is null.
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			Activity below = top();
			// An activity that is already stopped is not paused again. Pausing before setup and
			// stopping after it keeps the platform's order: the old screen pauses, the new one is
			// created, started and resumed, then the old one stops.
			if (below != null && !stopped.contains(below)) {
				live.get(below).pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			// stopped.add is false when the activity is already there, so no activity is stopped
			// twice.
			if (below != null && stopped.add(below)) {
				live.get(below).stop();
			}
			live.put(c.get(), c);
			activities.add(c.get());
			// Wraps any receivers the new activity registered during setup at once.
			asOnPhone();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper in step with real time, starting what the app starts, until cond holds. */
	public boolean runUntil(BooleanSupplier cond, long timeoutMs) {
		// Each round idles the looper 20 ms of virtual time, then sleeps 20 ms of real time so
		// background threads such as the XMPP reader can work. A 300 ms timeout gives roughly 15
		// rounds.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			asOnPhone();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next;
			// An activity created here may ask for another, which this same loop then picks up;
			// activities are drained before services.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				start(next);
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				startService(next);
			}
			// Only activities still in live are ended, so each finished activity is ended exactly
			// once.
			for (Activity a : new ArrayList<Activity>(activities)) {
				if (a.isFinishing() && live.containsKey(a)) {
					end(a);
				}
			}
			// The condition is checked after the round's work, so a condition that becomes true on
			// the last round still returns true. An interrupt returns false.
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A finished activity pauses, the one below it comes back, then it stops and is destroyed. */
	private void end(Activity a) {
		ActivityController<? extends Activity> c = live.remove(a);
		// An activity already stopped under another is neither paused nor stopped again, only
		// destroyed.
		boolean wasStopped = stopped.remove(a);
		if (!wasStopped) {
			c.pause();
		}
		// top() skips a, which is finishing, so this is the screen below it.
		Activity below = top();
		if (below != null && stopped.remove(below)) {
			// restart then resume takes the stopped activity back through onRestart, onStart and
			// onResume.
			live.get(below).restart().resume();
		}
		if (!wasStopped) {
			c.stop();
		}
		// 注销接收器时要找到它注册的原对象
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Only wrappers made for this activity's base context are undone.
			if (w.broadcastReceiver instanceof AsRegistered && w.context == a.getBaseContext()) {
				w.broadcastReceiver = ((AsRegistered) w.broadcastReceiver).receiver;
			}
		}
		c.destroy();
	}

	/** As on a phone, a receiver an activity registered gets that activity (Robolectric gives the sender's context). */
	private void asOnPhone() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			for (Activity a : live.keySet()) {
				// A receiver that is already wrapped is left alone, so nothing is wrapped twice
				// across rounds.
				if (w.context == a.getBaseContext() && !(w.broadcastReceiver instanceof AsRegistered)) {
					w.broadcastReceiver = new AsRegistered(w.broadcastReceiver, a);
				}
			}
		}
	}

	/**
	 * Passes its activity as onReceive's context in place of the one it is given; end() reads
	 * receiver to put the original back.
	 */
	private static class AsRegistered extends BroadcastReceiver {
		final BroadcastReceiver receiver;
		final Activity activity;

		AsRegistered(BroadcastReceiver receiver, Activity activity) {
			this.receiver = receiver;
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			receiver.onReceive(activity, intent);
		}
	}

	/** Runs for a while, starting what the app starts. */
	public void run(long ms) {
		// The condition is never true, so runUntil runs for the full ms.
		runUntil(() -> false, ms);
	}

	private void startService(Intent intent) {
		try {
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				// An implicit service intent is resolved to a class in the app's own package.
				cn = new ComponentName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
			}
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
			// The service is created and sent one start command with flags 0 and start id 1. This
			// host never destroys services; stop() only cancels MessageService timers.
			Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			services.add(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen on top: the newest activity not finishing, or the current child of a tab host. */
	public Activity top() {
		// Scans from newest to oldest. Children hosted in a group are not in the list, so screen()
		// is what descends into them.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i);
			if (!a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/** The innermost current child of the top screen. */
	public Activity screen() {
		Activity a = top();
		// Stops at the first group with no current child and returns that group.
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	public boolean onScreen(Class<?> cls) {
		// Checks the top and then each current child down the chain, so a tab activity still
		// counts while one of its tabs shows.
		for (Activity a = top(); a != null;) {
			if (cls.isInstance(a)) {
				return true;
			}
			a = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
		}
		return false;
	}

	/** Ends the process: its timers stop. */
	public void stop() {
		for (Service s : services) {
			if (s instanceof MessageService) {
				// The timers are read by field name, and a null timer is skipped.
				for (String timer : new String[] { "presentTimer", "receiveTimer" }) {
					Timer t = ReflectionHelpers.getField(s, timer);
					if (t != null) {
						t.cancel();
					}
				}
			}
		}
		// 进程结束：这次的连接不再重连（否则会连到下一个测试的服务器）
		synchronized (CONNECTIONS) {
			for (Connection c : CONNECTIONS) {
				ReflectionHelpers.<ConnectionConfiguration>getField(c, "config").setReconnectionAllowed(false);
			}
			// Clearing the list means the next test's stop sees only its own connections.
			CONNECTIONS.clear();
		}
		// 服务器先关：流断了，客户端的断开不会等在读线程上
		backend.stop();
		XMPPClient.disconnect();
		// Puts the SAX factory lookup back to the JDK default.
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	/** How many stanzas the backend received that hold every part. */
	public long count(String... parts) {
		// A stanza counts if it contains each part as a plain substring, in any order; with no
		// parts, every stanza counts.
		return backend.received().stream().filter(x -> Arrays.stream(parts).allMatch(x::contains)).count();
	}

	/** Whether the backend received a stanza that holds every part. */
	public boolean received(String... parts) {
		return count(parts) > 0;
	}

	/** The text a running job's toast shows: action runs, then the first new toast is waited for. */
	public String toastAfter(Runnable action) {
		// The count is taken before action, so a toast that action shows at once is still caught.
		// If none appears within 10 s, the text of the latest older toast is returned.
		int shown = ShadowToast.shownToastCount();
		action.run();
		runUntil(() -> ShadowToast.shownToastCount() > shown, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the latest dialog while it shows, else null. */
	public static String dialogText() {
		// Only the newest dialog is read; an older one still showing beneath it is not seen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/** The text of the text view id below v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the text view id on the screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown text view below v that reads text, or null. */
	public static View find(View v, String text) {
		// Depth-first and parent first, so the first visible match wins. Only each view's own
		// visibility is checked, so a child of a hidden parent can still be found.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Every shown text below v, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// The same rule applies: each view's own visibility decides, not its parents'.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The text of view id in each row of the list that has one (headers and footers have none). */
	public static List<String> rows(ListView l, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is built afresh with no recycled view, so this reads the adapter's data,
			// not what is drawn on screen.
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v == null ? null : (TextView) v.findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** A phone's default SAX parser processes namespaces (handlers get local names). */
	public static class PhoneSaxParserFactory extends SAXParserFactory {
		/**
		 * newDefaultInstance ignores the system property AppHost sets, so the lookup cannot come
		 * back to this class.
		 */
		private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

		public PhoneSaxParserFactory() {
			jdk.setNamespaceAware(true);
		}

		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jdk.newSAXParser();
		}

		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			jdk.setFeature(name, value);
		}

		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jdk.getFeature(name);
		}
	}
}
