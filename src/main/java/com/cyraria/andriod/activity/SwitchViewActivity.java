/*
 * Shows help pages that swipe inside a MyScrollLayout, with a "current/total" label. The page
 * count is read once from the layout's child count in onCreate. The layout calls OnViewChange when
 * the page changes.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.cyraria.andriod.activity.util.MyScrollLayout;
import com.cyraria.andriod.activity.util.OnViewChangeListener;

/**
 * 帮助：左右滑动翻页
 */
public class SwitchViewActivity extends Activity implements OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	private TextView pageText;
	private int mViewCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.switch_view));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.help));
		pageText = (TextView) findViewById(R.id.switch_view_page);
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mViewCount = mScrollLayout.getChildCount();
		mScrollLayout.SetOnViewChangeListener(this);
		// Shows the first page's label before any swipe: with three pages, "1/3".
		OnViewChange(0);
	}

	public void OnViewChange(int view) {
		// The index is zero-based: the third of three pages, index 2, shows "3/3".
		pageText.setText((view + 1) + "/" + mViewCount);
	}
}
