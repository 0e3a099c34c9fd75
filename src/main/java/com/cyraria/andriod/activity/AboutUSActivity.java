/*
 * Shows the about-us page: the shared header layout stacked over the about_us layout, with the
 * header's title text set to the about-us string.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutUSActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.about_us));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.abooutus));
	}
}
