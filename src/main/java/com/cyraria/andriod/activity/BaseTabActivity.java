/*
 * Drives bottom navigation built from radio buttons. onCheckedChanged turns a newly checked button
 * into a named broadcast, and receivers registered by subclasses swap the shown page. currentId is
 * shared state: setCurrentId stores the id before checking the button, so if this object listens
 * to that button, the resulting callback sees a matching id and sends no broadcast. cleanAllItem
 * unchecks the other radio buttons in the same parent.
 */
package com.cyraria.andriod.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.util.DWConstants;

/**
 * 底部导航的基类：选中一个导航按钮时发出对应的广播，由子类的接收器切换页面
 */
public class BaseTabActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {
	CurrentUserDBHelper currentUserDBHelper;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;
	// 当前选中的导航按钮id
	private int currentId;
	// 当前tab中显示的页面
	private Intent activityInWitchTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every navigation page is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
	}

	/**
	 * 记下当前导航按钮并选中它；由此引起的选中不再发广播
	 */
	public void setCurrentId(int radioId) {
		currentId = radioId;
		View v = findViewById(radioId);
		if (v instanceof RadioButton) {
			((RadioButton) v).setChecked(true);
		}
	}

	/**
	 * 取消其他导航按钮的选中状态
	 */
	public void cleanAllItem(int radioId) {
		View v = findViewById(radioId);
		if (v != null && v.getParent() instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v.getParent();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Only sibling RadioButtons are unchecked; the given button and other view types
				// keep their state. If the id isn't found or its parent isn't a ViewGroup, nothing
				// happens.
				if (child != v && child instanceof RadioButton) {
					((RadioButton) child).setChecked(false);
				}
			}
		}
	}

	void setActivityInWitchTab(Intent intent) {
		activityInWitchTab = intent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores unchecks and re-selection of the current button; for example, checking radio_hot
		// while currentId is already radio_hot sends nothing.
		if (!isChecked || buttonView.getId() == currentId) {
			return;
		}
		// The id becomes current even when no branch below matches, so an unknown button sends no
		// broadcast but still blocks a repeat.
		currentId = buttonView.getId();
		if (currentId == R.id.radio_hot) {
			sendBroadcast(new Intent("hotmerchant_tab"));
		} else if (currentId == R.id.radio_friend) {
			sendBroadcast(new Intent("friend_tab"));
		} else if (currentId == R.id.radio_setting) {
			sendBroadcast(new Intent("settings_tab"));
		}
	}
}
