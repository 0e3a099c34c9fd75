/*
 * Gives subclasses a CurrentUserDBHelper and the last known location when they are created, plus
 * the exit flow. dialog and parentDialog choose which activity hosts the confirmation. exitDialog
 * builds it. On confirm, exitDialog records a statistic and calls backHome, which shows the
 * launcher and kills the process.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

/**
 * 普通页面的基类：当前用户数据库、当前位置和退出程序对话框
 */
public class BaseActivity extends Activity {
	protected CurrentUserDBHelper currentUserDBHelper;
	protected BDLocation myLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		// Copies the static BaiduMapUtil.location reference at creation; if that static is later
		// replaced, this field still points to the old object.
		myLocation = BaiduMapUtil.location;
	}

	/**
	 * 退出程序*
	 */
	protected void dialog() {
		// When this page is embedded in a parent activity, the direct parent hosts the dialog
		// instead of the child.
		exitDialog(getParent() != null ? getParent() : this);
	}

	/**
	 * 退出程序，对话框建在最外层的父页面上
	 */
	protected void parentDialog() {
		Activity parent = this;
		// Walks up to the outermost activity, which covers pages nested more than one level deep.
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		exitDialog(parent);
	}

	private void exitDialog(Context context) {
		// Any exception while building or showing the dialog is logged and swallowed; no dialog
		// appears and the app keeps running.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(getString(R.string.exit_q));
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The statistic is sent before backHome because backHome ends the process and
					// nothing runs after it.
					Statistics.statistics(BaseActivity.this, SystemUtil.getUserStats(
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

	/**
	 * 取消常驻通知，回到桌面并结束进程
	 */
	protected void backHome() {
		try {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(88);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		// Starting the home screen from an activity context here uses a new task for it.
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		// Ends the whole process, including all activities and threads, so code after a backHome
		// call never runs.
		System.exit(0);
	}
}
