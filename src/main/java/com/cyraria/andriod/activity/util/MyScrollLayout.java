/*
 * Lays the children side by side, each as wide as the layout, and shows one page at a time by
 * scrolling the layout itself. onInterceptTouchEvent decides when a horizontal drag belongs to the
 * layout. onTouchEvent then drags the content and, on release, picks a target page from the fling
 * velocity or the current position. snapToScreen animates through the shared Scroller, which
 * computeScroll steps on every redraw, and mCurScreen records the settled page so later layouts
 * and flings start from it.
 */
package com.cyraria.andriod.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页布局：每个子视图占满一屏，左右滑动翻页，每次翻页后回调OnViewChange（在末页再滑也回调）
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * Fling threshold in pixels per second, because onTouchEvent computes velocity over 1000 ms;
	 * slower releases snap to the nearest page instead.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mDownX;
	private boolean mIsBeingDragged = false;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passes the layout's own specs to every child, so with an exact width each page is as
		// wide as the layout; paging by getWidth depends on that.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Keeps the current page in view after a relayout: page 2 at width 480 scrolls to x 960.
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * 滚到第whichScreen屏
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to a valid page: with 3 children, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// The duration is 2 ms per pixel, so a full 480-pixel page takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			mCurScreen = whichScreen;
			invalidate();
		}
		// This runs even when delta is 0, so releasing on the same page, or flinging past either
		// end, still notifies the listener.
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		if (screenWidth > 0) {
			// Rounds to the nearest page: at width 480, scrollX 700 gives (700+240)/480 = 1 and
			// scrollX 730 gives 2; a width of 0 is skipped to avoid dividing by zero.
			snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
		}
	}

	@Override
	public void computeScroll() {
		// Each redraw advances the animation one step and asks for another draw until the Scroller
		// reports it is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = mDownX;
			// A touch that lands mid-animation is taken at once, so the user can catch the sliding
			// page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel from the down point counts; vertical moves leave the events
			// to the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x and gives a positive delta, which scrolls toward the
			// next page: moving from 300 to 280 scrolls by 20.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, so the previous page is shown.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// Recycled at the end of every gesture; the next event obtains a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming here.
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}
