/*
 * Entry screen that chooses between a first-run guide and automatic sign-in. onCreate shows the
 * scrolling guide when no user is stored and the "login" flag is unset; otherwise it shows the
 * plain splash and starts InitThread after two seconds. InitThread opens the main tabs or city
 * selection for a stored user, or registers a guest account through RegisterThread using the
 * device id. Both paths arm a StopHandler timeout that can show a retry dialog. Failures reach the
 * UI through handler, whose messages 0 and 1 choose the dialog variant.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.handler.RegisterHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.MyScrollLayout;
import com.cyraria.andriod.activity.util.OnViewChangeListener;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.UserCityUtil;
import com.cyraria.andriod.xmpp.SignUpXMPPClient;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity implements OnViewChangeListener,
		View.OnClickListener {
	private MyScrollLayout mScrollLayout;
	private int mViewCount;
	private int mCurSel;
	ProgressDialog mProgressDialog;
	Context context;
	InitThread initThread = null;
	RegisterThread registerThread = null;
	/**
	 * Makes sure the guide starts sign-in only once, however often the last page is left.
	 */
	Boolean isLogin = true;
	String today;
	String userNumber;
	SystemDBhelper systemDBhelper;
	CurrentUserDBHelper currentUserDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		context = this;
		MobclickAgent.onEvent(this, "SplashActivity in", "application in");

		// 数据库操作
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		initThread = new InitThread();
		// 获得当前用户
		String name = currentUserDBHelper.getCurrentUserName();
		systemDBhelper = new SystemDBhelper(getApplicationContext(),
				"SystemDBhelper", null, DWConstants.SQLite_VERSION);
		// 如果不是第一次进也没有登录
		if ((name == null) && !systemDBhelper.getName("login")) {
			setContentView(R.layout.splash_view);
			init();
		} else {
			setContentView(R.layout.splash);
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getString(R.string.loading));
			// 设置位置
			WindowManager.LayoutParams lp = mProgressDialog.getWindow()
					.getAttributes();
			// Places the loading dialog near the bottom centre of the screen; the same dialog is
			// later handed to RegisterHandler.
			lp.height = 16;
			lp.x = 17;
			lp.y = 80;
			mProgressDialog.onWindowAttributesChanged(lp);
			mProgressDialog.getWindow().setGravity(Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL);

			Handler handler = new Handler();
			// Keeps the splash visible for 2000 ms before sign-in begins.
			handler.postDelayed(new Splashhandler(), 2000);
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start, not only the first, so the city lookup and map setup repeat each
		// time the screen becomes visible.
		super.onStart();
		// 获取当前地理城市
		new CityThread().start();
		// 启动百度地图
		BaiduMapUtil.init(this);
	}

	/**
	 * 动画登录结束
	 */
	class Splashhandler implements Runnable {
		public void run() {
			try {
				new InitThread().start();
			} catch (Exception e) {
				// 读取错误
				handler.sendEmptyMessage(0);
			}
		}
	}

	// 获取用户所在城市的线程
	class CityThread extends Thread {

		public void run() {
			UserCityUtil.getUserCity(context);
		}
	}

	// 更新用户界面的内容
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 shows dialog type 1, where Cancel disconnects and opens login. Message 1
			// shows type 0, where Confirm opens login.
			case 0:
				// 服务器刷新失败
				dialog(getString(R.string.internet_time_error_1), 1);
				break;
			case 1:
				// 网络异常
				dialog(getString(R.string.internet_error_net), 0);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/** 登录线程 判断用户是否登录 */
	public class InitThread extends Thread {

		public void run() {
			// The looper lets this thread own stopHandler; Looper.loop keeps the thread alive so
			// the delayed StopHandler runs on it.
			Looper.prepare();
			int waitTime;
			// A stored name and password mean the user is signed in already; the "login" flag then
			// picks the main tabs or city selection.
			if (currentUserDBHelper.getCurrentUserName() != null
					&& currentUserDBHelper.getCurrentUserPwd() != null) {
				MobclickAgent.onEvent(context, "InitThread",
						"InitThread startActivity");
				if (systemDBhelper.getName("login")) {
					Intent intent = new Intent();
					intent.putExtra("isFirst", false);
					intent.setClass(SplashActivity.this,
							MainPageTabActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this,
							UserCitySelectActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

				// The activity is finishing here, so when StopHandler fires after 30 seconds its
				// dialog is skipped by the isFinishing check.
				waitTime = 30000;
				finish();
			} else {
				// 终止线程
				if (context != null) {
					// With no network the thread reports message 1 and returns before arming the
					// timeout or starting its loop.
					if (!SystemUtil.isHaveNet(context)) {
						// 如果没有网络
						handler.sendEmptyMessage(1);
						return;
					}
				}
				TelephonyManager tm = (TelephonyManager) SplashActivity.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				userNumber = tm.getDeviceId();
				// 注册用户
				registerThread = new RegisterThread();
				registerThread.start();
				// Guest registration gets a longer 40-second window before StopHandler shows the
				// retry dialog.
				waitTime = 40000;
			}
			Handler stopHandler = new Handler();
			stopHandler.postDelayed(new StopHandler(), waitTime);
			Looper.loop();
		}
	}

	/**
	 * 登录成为访客
	 * 
	 * 
	 */
	public class RegisterThread extends Thread {

		public void run() {
			Looper.prepare();
			TelephonyManager tm = (TelephonyManager) SplashActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			userNumber = tm.getDeviceId();
			// With no device id, registration is skipped; the thread still loops, so only the
			// 40-second timeout reports anything.
			if (userNumber != null && !"".equals(userNumber)) {
				try {
					MobclickAgent.onEvent(context, "RegisterThread",
							"RegisterThread send");
					XMPPCallbackInterface callback = new RegisterHandler(
							context, mProgressDialog, null, null, 0,
							userNumber, userNumber);

					SignUpXMPPClient signClient = new SignUpXMPPClient(
							userNumber, getString(R.string.anonymity),
							userNumber, 0, callback);
					// A false result sends the user to the registration screen, tagged "Form" =
					// "splash".
					boolean bol = signClient.registerHandle();
					// 未注册成功则进入注册界面
					if (!bol) {
						Intent intent = new Intent();
						intent.putExtra("Form", "splash");
						intent.setClass(SplashActivity.this,
								RegisterTabBarAcivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
			Looper.loop();
		}
	}

	// 启动界面控制
	private void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mViewCount = mScrollLayout.getChildCount();
		mScrollLayout.SetOnViewChangeListener(this);
		// Enables the last-page check in setCurPoint.
		DWConstantVariable.splashlogin = true;

	}

	private void setCurPoint(int index) {
		// While the current page is index 4 and splashlogin is set, any page change starts sign-in
		// once. For example, mCurSel 4 and a swipe to 3 shows the progress dialog, posts
		// Splashhandler and sets mCurSel to 3. Otherwise out-of-range or unchanged indices are
		// ignored.
		if (mCurSel == 4 && DWConstantVariable.splashlogin) {
			if (isLogin) {
				dialog();
				Handler handler = new Handler();
				// This local Handler is bound to the main thread; Splashhandler then starts a
				// fresh InitThread.
				handler.post(new Splashhandler());
				isLogin = false;
			}
		} else {
			if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
				return;
			}
		}
		mCurSel = index;

	}

	public void dialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(this.getString(R.string.londview));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	public void onClick(View v) {

		// Each clickable view must carry its page index as an Integer tag.
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 0 with RESULT_OK restarts sign-in on a new InitThread.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// 重新登录
			initThread = new InitThread();
			initThread.start();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			String str = getString(R.string.exit_q);
			dialogExit(str);

		}
		// Returns false for every key; Back with no repeat only asks whether to exit.
		return false;
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 */
	protected void dialog(String title, final int type) {
		try {
			// Skips the dialog once the activity is finishing, which silences the timeout after a
			// successful stored-user sign-in.
			if (!this.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(title);
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm),// 按钮的内容
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 如果为0则重新登录
								if (type == 0) {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
									Intent intent = new Intent();
									intent.putExtra("Form", "splash");
									intent.setClass(SplashActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								// 如果为1则断开连接并进入登录界面
								if (type == 1) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("Form", "splash");
									intent.setClass(SplashActivity.this,
											LoginActivity.class);
									startActivity(intent);
									XMPPClient.disconnect();
									finish();
								}
								// 消除对话框
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} catch (Exception e) {
			// 防止出现错误
			e.printStackTrace();
		}
	}

	/**
	 * 选择对话框
	 * 
	 * @param title
	 */
	protected void dialogExit(String title) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(title);
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm),// 按钮的内容
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							dialog.dismiss();
							// Confirming exit ends the whole process, not just this activity.
							System.exit(0);

						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	class StopHandler implements Runnable {
		/**
		 * Runs on the looper thread of InitThread after its 30- or 40-second delay.
		 */
		public void run() {
			// 结束线程
			if (context != null) {
				MobclickAgent.onEvent(context, "StopHandler", "StopHandler");
				// 返回错误
				// 重新连接
				dialog(getString(R.string.internet_time_error_1), 1);
			}
		}
	}
}
