/*
 * Replaces the Gallery fling with a single arrow-key step, so a swipe of any speed moves the
 * selection by exactly one item.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 杂志翻页画廊：一次滑动只翻一页
 */
public class VipGallery extends Gallery {

	public VipGallery(Context context) {
		super(context);
	}

	public VipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right selects the previous item; anything else, including missing
		// events, selects the next one. Returning true without calling super suppresses the normal
		// momentum scroll.
		if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}
}
