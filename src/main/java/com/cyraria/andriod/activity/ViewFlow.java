/*
 * A bare View with no behaviour of its own, plus the callback interface that reports which view
 * and position became current.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向翻页视图，现在只有FlowIndicator引用它的类型和切换回调
 */
public class ViewFlow extends View {

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
