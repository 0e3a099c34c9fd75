/*
 * Common base for tab screens: it locks them to portrait, gives subclasses a CurrentUserDBHelper,
 * and provides addNotification to post the app's status-bar notification.
 */
package com.cyraria.andriod.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;

public class MainBaseActivity extends TabActivity {
    CurrentUserDBHelper currentUserDBHelper;
    Notification notification;
    NotificationManager notificationManager;
    String service = Context.NOTIFICATION_SERVICE;
	/**
	 * The first call creates the manager and posts notification 88, which reopens
	 * MainPageTabActivity when tapped. Later calls skip this because notificationManager is
	 * already set, but every call cancels notification 69.
	 */
	public void addNotification() {
		
		if(notificationManager==null){
			notificationManager =
			        (NotificationManager) getSystemService(service);
			notification=new Notification();
			notification.icon=R.drawable.icon;
			Intent intent = new Intent( getApplicationContext(),MainPageTabActivity.class );

			PendingIntent pi = PendingIntent.getActivity( getApplicationContext(), 0, intent, 0 );

			notification.setLatestEventInfo(getApplicationContext(),  getString(R.string.app_name), getString(R.string.in_service), pi);
			notificationManager.notify(88, notification);
		}
		notificationManager.cancel(69);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied in the base onCreate, so every subclass that calls super gets portrait
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		currentUserDBHelper = new CurrentUserDBHelper(this
				.getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
	}
}
