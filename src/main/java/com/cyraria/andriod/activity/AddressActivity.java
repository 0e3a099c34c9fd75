/*
 * Hosts a single visitor tab in the TabHost from the address layout. The tab's content is
 * VisitorActivity, started with a copy of every extra this activity received.
 */
package com.cyraria.andriod.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * 地点页面：访客标签为 VisitorActivity，地点信息（latitude、longitude、addressname、location、aid）原样传给它
 */
public class AddressActivity extends TabActivity {

	TabHost tabHost;
	TabHost.TabSpec visitorSpec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		visitorSpec = tabHost.newTabSpec("visitorSpec");
		// The tag "visitorSpec" identifies this tab within the host; the indicator shows the
		// visitor label and icon.
		visitorSpec.setIndicator(getString(R.string.visitor), getResources().getDrawable(R.drawable.visitortab));

		Intent visitorIntent = new Intent();
		// Extras are copied only when present; without them, VisitorActivity starts with an intent
		// that carries nothing.
		if (getIntent().getExtras() != null) {
			visitorIntent.putExtras(getIntent().getExtras());
		}
		visitorIntent.setClass(this, VisitorActivity.class);
		visitorSpec.setContent(visitorIntent);

		tabHost.addTab(visitorSpec);
	}
}
