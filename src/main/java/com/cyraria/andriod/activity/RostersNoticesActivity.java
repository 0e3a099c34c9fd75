/*
 * Shows a user's notices and friends as two tabs, UserCheckinsActivity and UserRostersActivity.
 * Each tab is launched with the username from the incoming extras. After the tabs are added,
 * UserInfoUtil fills in user details from the current user and from that username's roster entry,
 * both read through SQLite helpers.
 */
package com.cyraria.andriod.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.RosterDBHelper;
import com.cyraria.andriod.activity.util.UserInfoUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.User;

public class RostersNoticesActivity extends TabActivity {

	TabHost tabHost;
	CurrentUserDBHelper currentUserDBHelper ;
	RosterDBHelper rosterDBHelper ;
	User user = null;
	String username;

    TabHost.TabSpec noticeSpec;
    TabHost.TabSpec rostersSpec;

	/**
	 * Tab icons: index 0 is for notices and index 1 is for friends.
	 */
	private int[] myMenuRes = { R.drawable.visitortab,R.drawable.maptab };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUserDBHelper =new CurrentUserDBHelper(RostersNoticesActivity.this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		rosterDBHelper =new RosterDBHelper(RostersNoticesActivity.this.getApplicationContext(), "rosterDBHelper", null, DWConstants.SQLite_VERSION);
		Bundle extras = RostersNoticesActivity.this.getIntent().getExtras();
        if (extras != null) {
            // username stays null when the intent has no extras. That null is then passed to both
            // tabs and to the roster lookup.
            username = extras.getString("username");
        }
		setContentView(R.layout.rostersnotices);
		tabHost=(TabHost)findViewById(android.R.id.tabhost);
        noticeSpec = tabHost.newTabSpec("noticeSpec");
        rostersSpec = tabHost.newTabSpec("rostersSpec");
        noticeSpec.setIndicator(getString(R.string.notice), getResources().getDrawable(myMenuRes[0]));
        rostersSpec.setIndicator(getString(R.string.friend), getResources().getDrawable(myMenuRes[1]));

        Intent visitorIntent = new Intent();
        visitorIntent.putExtra("username",username);
        visitorIntent.setClass(this, UserCheckinsActivity.class);
        noticeSpec.setContent(visitorIntent);

        Intent mapIntent = new Intent();
        mapIntent.putExtra("username",username);
        mapIntent.setClass(this, UserRostersActivity.class);
        rostersSpec.setContent(mapIntent);

        tabHost.addTab(noticeSpec);
        tabHost.addTab(rostersSpec);
         // The negative top padding pulls the tab content up by 20 pixels, and forceLayout
         // requests a new layout pass.
         tabHost.setPadding(0, -20, 0, 0);
         tabHost.forceLayout();
        UserInfoUtil.initUserInfo(this, true, currentUserDBHelper.getCurrentUser(), rosterDBHelper.getRoster(username));
	}

	

}
