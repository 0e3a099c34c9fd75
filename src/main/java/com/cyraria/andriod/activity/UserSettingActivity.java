/*
 * Shows the settings screen as a list whose rows and click actions depend on who is signed in. Two
 * parallel arrays of string resources, row labels and their descriptions, are turned into maps in
 * the shared userSettingList, which a SimpleAdapter binds to the list view. changeAdapter refills
 * that same list on restart and notifies the adapter. A click compares the device id with the
 * stored current user name to pick one of two switch tables keyed by 1-based row position; these
 * start activities, send broadcasts or open dialogs. Logout, exit and cache clearing go through
 * confirmation dialogs, and logout finishes on the main thread through logoutHandler.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.FileStreamUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UserSettingActivity extends Activity {

	ProgressDialog mProgressDialog;
	ProgressDialog proDialog;
	NotificationManager mNM;
	Bundle extras;
	View view;
	CheckBox unlockCheckBox;
	public static String isUserlogin = "";
	Window w;
	Context c;
	SimpleAdapter adapter;
	CurrentUserDBHelper currentUserDBHelper;
	/**
	 * Row numbers in the twelve-row member menu, counted from 1 because onItemClick passes
	 * position + 1; each is its label's index in lables plus one, e.g. EXIT = 6 is lables[5],
	 * user_setting_exit_app.
	 */
	private static final int ABOUTUS = 12;
	private static final int HELP = 10;
	private static final int FEEDBACK = 11;
	private static final int CITYSELECT = 3;
	private static final int EXIT = 6;
	private static final int TELL_FRIEND = 7;
	private static final int LOG_OUT = 8;
	private static final int CLEAR_CACHE = 9;
	private static final int USER_INFO = 1;
	private static final int FUN_CHANGE_PASSWORD = 2;
	private static final int FUN_ACCOUNT_BINDING = 4;
	private static final int FUN_DISCOUNT_ALERT = 5;
	private static final int FUN_SYNC_BLOG = 6;
	/**
	 * Choices for the discount alert dialog; the chosen index, 0 for prompt_all or 1 for
	 * prompt_no, is what gets stored.
	 */
	private String[] SYSTEM_DIACOUNT_ALERT_LIST;

	/**
	 * Parallel to lable_description: entry i of each forms row i, so lable_description must be at
	 * least as long as lables, because getUserSettings indexes both with the same counter.
	 */
	int[] lables = { R.string.my_profile, R.string.user_setting_change_pass,
			R.string.user_city, R.string.user_setting_account_binding,
			R.string.user_setting_discount_alert, R.string.user_setting_exit_app,
			R.string.tell_friend, R.string.user_setting_logout,
			R.string.user_setting_clear_cache, R.string.help,
			R.string.feedback, R.string.abooutus };

	int[] lable_description = { R.string.user_info_des,
			R.string.user_setting_change_pass_description, R.string.user_city_info,
			R.string.user_setting_account_binding_description,
			R.string.user_setting_discount_alert_description, R.string.exit_q,
			R.string.tell_friend_info, R.string.user_setting_logout_description,
			R.string.user_setting_clear_cache_description, R.string.help,
			R.string.feedback_t, R.string.abooutus_info };

	/**
	 * Each key in from is bound to the view id at the same index in to, so a row's label and
	 * description land in their own TextViews.
	 */
	String[] from = { "user_setting_lable", "user_setting_description" };
	int[] to = { R.id.user_setting_lable, R.id.user_setting_description };
	/**
	 * Holds the device id read in onCreate; a current user name equal to it is treated as having
	 * no member account.
	 */
	String userNumber = "";
	List<Map<String, Object>> userSettingList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = this;
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Opened once here and then read on every click and restart for the current user's name,
		// password and uid.
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		SYSTEM_DIACOUNT_ALERT_LIST = new String[] { getString(R.string.prompt_all), getString(R.string.prompt_no) };
		setContentView(ActivityHeader.title(this, R.layout.header_city, R.layout.user_seting));
		ListView listview = (ListView) findViewById(R.id.user_setting_gride1);
		listview.setPadding(8, 8, 8, 8);

		TextView texttitle = (TextView) findViewById(R.id.title);
		texttitle.setText(getString(R.string.my_setting));

		// 判断是显示 登陆 还是 更改密码 账号绑定 更换城市选项
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null; the click and restart checks test for null before comparing
		// it with the user name.
		userNumber = tm.getDeviceId();
		extras = this.getIntent().getExtras();
		// When SystemUtil reports a device-level login, the eight-row guest menu replaces the
		// default twelve-row menu before the list is built.
		if (SystemUtil.isDevicedLogin(this)) {
			lables = new int[] { R.string.member_login, R.string.user_city,
					R.string.user_setting_clear_cache, R.string.help,
					R.string.feedback, R.string.abooutus,
					R.string.user_setting_exit_app, R.string.tell_friend };

			lable_description = new int[] { R.string.member_login_description,
					R.string.user_city_info,
					R.string.user_setting_clear_cache_description, R.string.help,
					R.string.feedback_t, R.string.abooutus_info, R.string.exit_q,
					R.string.tell_friend_info };
		}

		// Must be non-null before getUserSettings runs, since that method calls isEmpty on this
		// field.
		userSettingList = new ArrayList<Map<String, Object>>();
		userSettingList = getUserSettings(lables, lable_description);
		// The adapter keeps a reference to userSettingList, which is why changeAdapter can refill
		// the list in place and only call notifyDataSetChanged.
		adapter = new SimpleAdapter(this, userSettingList, R.layout.user_setting_grid_item, from, to);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onclickListener);
		listview.setCacheColorHint(getResources().getColor(android.R.color.white));
	}

	// 获取USERSETTING项
	public List<Map<String, Object>> getUserSettings(int[] lables, int[] lable_description) {
		// Clears and refills the field in place instead of creating a new list, so an adapter
		// already bound to it sees the new rows; the returned list is that same object.
		if (!userSettingList.isEmpty()) {
			userSettingList.clear();
		}
		for (int i = 0; i < lables.length; i++) {
			Map<String, Object> lable = new WeakHashMap<String, Object>();
			lable.put("user_setting_lable", getString(lables[i]));
			lable.put("user_setting_description", getString(lable_description[i]));
			userSettingList.add(lable);
		}
		return userSettingList;
	}

	/**
	 * The message comes from an empty builder, so the dialog shows only the title and the two
	 * buttons; confirm opens DWConstants.ANDROID_SC.
	 */
	public void android_sc() {
		StringBuilder dialogMsg = new StringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.system_message));
		builder.setMessage(SystemUtil.isStrNull(dialogMsg));

		builder.setPositiveButton(getString(R.string.lockpattern_confirm_button_text), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DWConstants.ANDROID_SC));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.skip_button_label).toString(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();

			}
		});
		builder.create().show();
	}
	private AdapterView.OnItemClickListener onclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			
			// The member menu is used only when a stored user name exists and differs from the
			// device id, or the device id is null; a null user name always gives the guest menu.
			// changeAdapter tests the exact negation, so after a restart the rows shown match the
			// handler chosen here.
			if ((userNumber == null || !userNumber.equals(currentUserDBHelper.getCurrentUserName()))&&currentUserDBHelper.getCurrentUserName()!=null) {
				// position is 0-based; adding 1 matches the 1-based case labels, so the first row,
				// position 0, becomes case 1.
				userSettingGrid(position+1);
			} else {
				noUserSettionGrid(position + 1);
			}
		}


		// Handles the eight-row guest menu, whose cases follow its row order: login, city, clear
		// cache, help, feedback, about, exit, tell a friend.
		private void noUserSettionGrid(int position) {
			Intent newIntent = new Intent();
			switch (position) {
			case 1:
				// 登陆
				logoutDialog(getString(R.string.login_dialog_text));
				break;
			case 2:
				// 城市
				city();
				break;
			case 3:
				// 清除缓存
				new AlertDialog.Builder(UserSettingActivity.this).setTitle(
						getString(R.string.clean_cache_q)).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								mProgressDialog = new ProgressDialog(
										UserSettingActivity.this);
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
								mProgressDialog.setMessage(getString(R.string.loading));
								mProgressDialog.show();
								// cleanCache runs synchronously on the UI thread inside this
								// click; its boolean result picks the success or failure message
								// that clearDialog shows.
								boolean b = currentUserDBHelper.cleanCache();
								if (b) {
									mProgressDialog.dismiss();
									clearDialog((getString(R.string.clean_cache_succeed)));
								} else {
									mProgressDialog.dismiss();
									clearDialog(getString(R.string.clean_cache_fail));
								}
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				break;
			case 4:
				// 帮助
				newIntent.setClass(UserSettingActivity.this,
						SwitchViewActivity.class);
				startActivity(newIntent);
				break;
			case 5:
				// Feedback is opened by a broadcast with this action string rather than an
				// explicit class; the group extra tags the request as coming from the settings
				// group.
				newIntent.setAction("FeedBackActivity");
				newIntent.putExtra("group", "userSettingGroup");
				sendBroadcast(newIntent);
				break;
			case 6:
				// 关于我们
				newIntent.setAction("AboutUSActivity");
				sendBroadcast(newIntent);
				break;
			case 7:
				dialog();
				break;
			case 8:
				tell_friend();
			default:
				break;
			}
		}

		// Handles the twelve-row member menu using the named position constants.
		private void userSettingGrid(int position) {
			Intent newIntent = new Intent();
			switch (position) {
			case USER_INFO:
				newIntent.setAction("UserInfoActivity");
				sendBroadcast(newIntent);
				break;
			case FUN_CHANGE_PASSWORD:
				// Password change needs both a stored name and password; without them a short
				// toast asks the user to log in first.
				if (UserSettingActivity.this.isLogin()) {
					newIntent.setAction("ChangePWDActivity");
					sendBroadcast(newIntent);
				} else {
					Toast.makeText(UserSettingActivity.this,
							getString(R.string.login_first), Toast.LENGTH_SHORT).show();
				}
				break;
			case CITYSELECT:
				city();
				break;
			case FUN_ACCOUNT_BINDING:
                if (UserSettingActivity.this.isLogin()) {
					newIntent.setAction("AccountBindingActivity");
					sendBroadcast(newIntent);
				} else {
					Toast.makeText(UserSettingActivity.this,
							getString(R.string.login_first), Toast.LENGTH_SHORT).show();
				}
				break;
			case FUN_DISCOUNT_ALERT:
				int alertMethod = 0;
				// The stored alert choice is read as text; a missing or empty value leaves index 0
				// checked, while "1" checks prompt_no. A non-numeric stored value makes parseInt
				// throw NumberFormatException.
				String alertMethodStr = FileStreamUtil.readValue("USER_DISCOUNT_ALERT_METHOD");
				if (alertMethodStr != null && !alertMethodStr.equals("")) {
					alertMethod = Integer.parseInt(alertMethodStr);
				}
				new AlertDialog.Builder(UserSettingActivity.this).setTitle(
						UserSettingActivity.this.getString(R.string.user_setting_discount_alert)).setSingleChoiceItems(
						SYSTEM_DIACOUNT_ALERT_LIST, alertMethod, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Saves the tapped index as a string, the same form parsed back
								// above, and closes the dialog at once without a confirm step.
								FileStreamUtil.writeValue("USER_DISCOUNT_ALERT_METHOD", whichButton + "");
								dialog.dismiss();
							}
						}).create().show();
				break;
			case EXIT:
				dialog();
				break;
			case TELL_FRIEND:
				tell_friend();
				break;
			case LOG_OUT:
				// Only asks for confirmation; the actual sign-out runs in offDialog's positive
				// button.
				offDialog(getString(R.string.logout_q));
				break;
			case CLEAR_CACHE:
				new AlertDialog.Builder(UserSettingActivity.this).setTitle(
						getString(R.string.clean_cache_q)).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								mProgressDialog = new ProgressDialog(
										UserSettingActivity.this);
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
								mProgressDialog.setMessage(getString(R.string.loading));
								mProgressDialog.show();
								boolean b = currentUserDBHelper.cleanCache();
								if (b) {
									mProgressDialog.dismiss();
									clearDialog((getString(R.string.clean_cache_succeed)));
								} else {
									mProgressDialog.dismiss();
									clearDialog(getString(R.string.clean_cache_fail));
								}
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				break;
			case HELP:
				// 帮助
				newIntent.setClass(UserSettingActivity.this,
						SwitchViewActivity.class);
				startActivity(newIntent);
				break;
			case FEEDBACK:
				// 反馈
				newIntent.setAction("FeedBackActivity");
				newIntent.putExtra("ff", "ff");
				sendBroadcast(newIntent);
				break;
			case ABOUTUS:
				// 关于我们
				newIntent.setAction("AboutUSActivity");
				sendBroadcast(newIntent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 进入城市切换 *
	 */
	public void city() {
		Intent newIntent = new Intent();
		newIntent.setClass(UserSettingActivity.this, UserCitySelectActivity.class);
		newIntent.putExtra("Judgement", "Judgement");
		// REORDER_TO_FRONT brings an existing UserCitySelectActivity in the task to the front
		// instead of stacking a second copy.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(newIntent);
	}

	/**
	 * 告诉朋友
	 */
	public void tell_friend() {
		// smsto: with no number opens an SMS compose screen with only the body filled in, leaving
		// the recipient to the user.
		Uri smsUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		intent.putExtra("sms_body", getString(R.string.tell_friend_message));
		startActivity(intent);
	}

	/**
	 * 清除缓存操作 *
	 */
	protected void clearDialog(String msg) {
		// Reports the cache-clearing result with a single confirm button that only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.title));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Starts the login screen tagged with the settings group, records a statistics event for the
	 * current uid with the same arguments the exit dialog uses, then starts LogOutThread, which
	 * clears the cache and posts to logoutHandler.
	 */
	protected void logoutDialog(String msg) {
		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this, LoginActivity.class);
		intent.putExtra("group", "userSettingGroup");
		startActivity(intent);
		Statistics.statistics(this, SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),
				0, 9, "1"), getApplicationContext());
		new LogOutThread().start();
	}

	private boolean isLogin() {
		// Counts as logged in only when both a name and a password are stored; a name alone is not
		// enough.
		return currentUserDBHelper.getCurrentUserName() != null && currentUserDBHelper.getCurrentUserPwd() != null;
	}
	/**
	 * Prepares a Looper on its own thread before starting CleanThread and posting message 0 to
	 * logoutHandler; loop() then keeps this thread alive until its looper is quit.
	 */
	public class LogOutThread extends Thread {
		@Override
		public void run() {

			Looper.prepare();
			try {
				new CleanThread().start();
				// logoutHandler was created with the activity on the main thread, so handleMessage
				// runs there even though the message is sent from this thread; the cache clear in
				// CleanThread may still be running at that point.
				logoutHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.loop();
		}

	}

	/**
	 * Cancels notifications with ids 0 to 4, opens LoginActivity, finishes this screen and closes
	 * proDialog when one is set.
	 */
	Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = 0;
			mNM.cancel(id);
			mNM.cancel(1);
			mNM.cancel(2);
			mNM.cancel(3);
			mNM.cancel(4);
			Intent intent = new Intent();
			intent.setClass(UserSettingActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			if (proDialog != null) {
				proDialog.dismiss();
			}
		}
	};

	/**
	 * Clears the cache off the UI thread; an exception is printed and the thread then stays in
	 * Looper.loop().
	 */
	public class CleanThread extends Thread {
		@Override
		public void run() {

			Looper.prepare();
			try {
				currentUserDBHelper.cleanCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.loop();
		}

	}

	/**
	 * Runs cleanCache on the main thread for any message delivered to it.
	 */
	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentUserDBHelper.cleanCache();
		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is consumed; it finishes the screen only
		// when it was started with extras, so otherwise back does nothing here. Other keys return
		// false and get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (this.extras != null) {
				finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * 退出程序*
	 */
	protected void dialog() {
		// On confirm, logs a statistics event and calls backHome; an exception while building the
		// dialog is logged through SystemUtil.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_q));
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Statistics.statistics(UserSettingActivity.this, SystemUtil.getUserStats(
							currentUserDBHelper.getCurrentUid(), 0, 9, "1"),
							getApplicationContext());
					backHome();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	protected void backHome() {
		try {
			// Notification 88 is cancelled before leaving; a null manager is skipped and any
			// exception is logged so the exit still goes on.
			int id = 88;
			if (mNM != null) {
				mNM.cancel(id);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

		// On SDK above 7 the home screen is launched and System.exit(0) ends the whole process;
		// older releases instead ask ActivityManager to restart this package.
		if (Build.VERSION.SDK_INT > 7) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the rows whenever the activity comes back from being stopped, since the stored
		// user may have changed meanwhile.
		changeAdapter();
	}

	private void changeAdapter() {
		// Guest menu when the stored name equals the device id or is missing, the negation of the
		// test in onItemClick.
		if ((userNumber != null && userNumber.equals(currentUserDBHelper.getCurrentUserName()))
				|| currentUserDBHelper.getCurrentUserName() == null) {
			lables = new int[] { R.string.member_login, R.string.user_city,
					R.string.user_setting_clear_cache, R.string.help,
					R.string.feedback, R.string.abooutus,
					R.string.user_setting_exit_app, R.string.tell_friend };

			lable_description = new int[] { R.string.member_login_description,
					R.string.user_city_info,
					R.string.user_setting_clear_cache_description, R.string.help,
					R.string.feedback_t, R.string.abooutus_info, R.string.exit_q,
					R.string.tell_friend_info };
		} else {
			lables = new int[] { R.string.my_profile, R.string.user_setting_change_pass,
					R.string.user_city, R.string.user_setting_account_binding,
					R.string.user_setting_discount_alert, R.string.user_setting_exit_app,
					R.string.tell_friend, R.string.user_setting_logout,
					R.string.user_setting_clear_cache, R.string.help,
					R.string.feedback, R.string.abooutus };

			lable_description = new int[] { R.string.user_info_des,
					R.string.user_setting_change_pass_description, R.string.user_city_info,
					R.string.user_setting_account_binding_description,
					R.string.user_setting_discount_alert_description, R.string.exit_q,
					R.string.tell_friend_info, R.string.user_setting_logout_description,
					R.string.user_setting_clear_cache_description, R.string.help,
					R.string.feedback_t, R.string.abooutus_info };
		}
		// The return value is not needed: the list the adapter already holds was refilled in
		// place, so notifying the adapter redraws it.
		getUserSettings(lables, lable_description);
		adapter.notifyDataSetChanged();

	}

	protected void offDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.title));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Sign-out order: clear user data through SystemDBhelper, drop the XMPP
				// connection, queue logoutHandler, then set isloginOff. This click runs on the
				// main thread, so the queued message is handled only after it returns, by which
				// time isloginOff is already true.
				SystemDBhelper systemDBHelper = new SystemDBhelper(UserSettingActivity.this, "SystemDBhelper", null,
						DWConstants.SQLite_VERSION);
				systemDBHelper.isUserClean();
				XMPPClient.disconnect();
				logoutHandler.sendEmptyMessage(0);
				DWConstantVariable.isloginOff = true;
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
