/*
 * Hosts two tabs, the friend list and the phone book, switched by two radio buttons, and passes
 * its own intent extras unchanged to both tab activities. It also publishes the header's edit
 * button and an edit flag as static fields for the friend list tab, resetting the flag on every
 * creation. The add-friend button only sends a broadcast with the action "AddFriendsActivity";
 * whatever receives it does the rest.
 */
package com.cyraria.andriod.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 好友标签：好友（UserRostersActivity）与通讯录（UserPhoneBookActivity）两个标签，收到的参数原样传给两个标签页；
 * 头部编辑按钮 TOPEDIT 和编辑状态 ISEDIT 由好友页面使用
 */
public class UserRostersTabBarActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/** 头部编辑按钮 */
	public static Button TOPEDIT;
	/** 好友列表是否处于编辑状态 */
	public static boolean ISEDIT = false;

	private TabHost mHost;
	private RadioButton mRosterRadio, mPhoneBookRadio;
	TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ActivityHeader.title(this, R.layout.header_roster, R.layout.tab_roster));
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getString(R.string.friend));
		// 标签页创建前设置编辑按钮，好友页面在 onCreate 中使用它
		TOPEDIT = (Button) findViewById(R.id.top_edit);
		TOPEDIT.setText(getString(R.string.friend_delete1));
		ISEDIT = false;
		// 添加好友
		Button addFriend = (Button) findViewById(R.id.friend_add);
		addFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("AddFriendsActivity");
				sendBroadcast(intent);
			}
		});
		mRosterRadio = (RadioButton) findViewById(R.id.roster_tab_button0);
		mPhoneBookRadio = (RadioButton) findViewById(R.id.roster_tab_button1);
		mRosterRadio.setOnCheckedChangeListener(this);
		mPhoneBookRadio.setOnCheckedChangeListener(this);
		setupIntent();
	}

	/**
	 * Only the newly checked button acts. The callback for the button being unchecked arrives with
	 * isChecked false and is skipped, so each switch changes the tab once.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.roster_tab_button0:
				mHost.setCurrentTabByTag("roster_tab");
				break;
			case R.id.roster_tab_button1:
				mHost.setCurrentTabByTag("phonebook_tab");
				break;
			default:
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = getTabHost();
		Intent rosterIntent = new Intent(this, UserRostersActivity.class);
		Intent phoneBookIntent = new Intent(this, UserPhoneBookActivity.class);
		// Both tabs get the same extras, so whatever started this page reaches the friend list and
		// the phone book alike.
		if (getIntent().getExtras() != null) {
			rosterIntent.putExtras(getIntent().getExtras());
			phoneBookIntent.putExtras(getIntent().getExtras());
		}
		// These tab tags must match the ones used in onCheckedChanged, or the radio buttons stop
		// switching tabs.
		mHost.addTab(mHost.newTabSpec("roster_tab")
				.setIndicator(getString(R.string.friend)).setContent(rosterIntent));
		mHost.addTab(mHost.newTabSpec("phonebook_tab")
				.setIndicator(getString(R.string.phone_book)).setContent(phoneBookIntent));
	}
}
