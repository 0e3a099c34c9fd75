/*
 * A ListView with a refresh header built in code at position 0 and an optional "more" footer. A
 * downward drag that starts at the top adds to the header's top padding and moves mRefreshState
 * through PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing in the latter state, or tapping the
 * header, calls prepareForRefresh and then the refresh listener. The footer calls a separate
 * listener and tracks its own mFootRefreshing flag. The owner must call onRefreshComplete when a
 * load ends, and onFootRefreshComplete or noMoreData to keep or remove the footer.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：第0行固定是刷新头（下拉松开或点击刷新），"更多"脚只在调用addFooterView()后出现
 */
public class PullToRefreshListView extends ListView {
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;
	private OnRefreshListener mOnFootRefreshListener;

	// 刷新头
	private LinearLayout mRefreshView;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	/**
	 * One of the four state constants above; resetHeader sets it back to TAP_TO_REFRESH.
	 */
	private int mRefreshState;
	/**
	 * The resting top padding; the drag distance is added to it and it is restored on reset.
	 */
	private int mRefreshOriginalTopPadding;
	private float mDownY;
	private boolean mPulling;

	// 更多
	private LinearLayout mFootView;
	private ProgressBar mFootProgress;
	private TextView mFootText;
	/**
	 * Keeps the footer from being added twice or removed when it is absent.
	 */
	private boolean mFootAdded = false;
	private boolean mFootRefreshing = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 10 dp in pixels: a density of 2.0 gives 20.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		mRefreshView = new LinearLayout(context);
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshView.setPadding(pad, pad, pad, pad);
		mRefreshViewImage = new ImageView(context);
		mRefreshViewImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshViewText = new TextView(context);
		mRefreshViewText.setPadding(pad, 0, 0, 0);
		mRefreshView.addView(mRefreshViewImage);
		mRefreshView.addView(mRefreshViewProgress);
		mRefreshView.addView(mRefreshViewText);
		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRefreshState != REFRESHING) {
					prepareForRefresh();
					onRefresh();
				}
			}
		});
		mRefreshOriginalTopPadding = pad;
		// Not selectable as a list item, so taps reach only its own click listener. It still takes
		// adapter position 0.
		addHeaderView(mRefreshView, null, false);

		mFootView = new LinearLayout(context);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setPadding(pad, pad, pad, pad);
		mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFootProgress.setVisibility(View.GONE);
		mFootText = new TextView(context);
		mFootText.setPadding(pad, 0, 0, 0);
		mFootView.addView(mFootProgress);
		mFootView.addView(mFootText);
		mFootView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A footer tap is ignored while the footer or the header is already loading.
				if (!mFootRefreshing && mRefreshState != REFRESHING) {
					mFootRefreshing = true;
					mFootProgress.setVisibility(View.VISIBLE);
					mFootText.setText("加载中...");
					if (mOnFootRefreshListener != null) {
						mOnFootRefreshListener.onRefresh();
					}
				}
			}
		});
		// Sets the initial texts, hides both progress bars and puts the state at TAP_TO_REFRESH.
		resetHeader();
		resetFooter();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnFootRefreshListener(OnRefreshListener onFootRefreshListener) {
		mOnFootRefreshListener = onFootRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// A pull counts only if the gesture starts with the first row visible and no header
			// refresh running.
			mPulling = getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling && getFirstVisiblePosition() == 0) {
				// Halving damps the drag. With a header measured at 80 px, a 200 px finger move
				// gives a pull of 100, which is at least 80, so releasing will refresh.
				int pull = (int) ((event.getY() - mDownY) / 2);
				// Upward drags leave the padding and state unchanged.
				if (pull > 0) {
					mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding + pull,
							mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
					if (pull >= mRefreshView.getMeasuredHeight()) {
						mRefreshState = RELEASE_TO_REFRESH;
						mRefreshViewText.setText("松开即可刷新");
					} else {
						mRefreshState = PULL_TO_REFRESH;
						mRefreshViewText.setText("下拉可以刷新");
					}
					mRefreshViewImage.setVisibility(View.VISIBLE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing from PULL_TO_REFRESH only resets the header; the TAP_TO_REFRESH and
			// REFRESHING states are left as they are.
			if (mRefreshState == RELEASE_TO_REFRESH) {
				prepareForRefresh();
				onRefresh();
			} else if (mRefreshState == PULL_TO_REFRESH) {
				resetHeader();
			}
			mPulling = false;
			break;
		}
		// Every event is still passed on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	private void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新头显示"加载中"；由"更多"引起的加载只在脚上显示
	 */
	public void prepareForRefresh() {
		// While the footer is loading, the header is not switched to "加载中"; the header's onRefresh
		// still runs after this returns.
		if (mFootRefreshing) {
			return;
		}
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText("加载中...");
		mRefreshState = REFRESHING;
	}

	/**
	 * 刷新结束，刷新头回到"点击刷新"，列表够长时把它移出屏幕
	 */
	public void onRefreshComplete() {
		// Read before resetHeader overwrites the state.
		boolean wasRefreshing = mRefreshState == REFRESHING;
		resetHeader();
		if (mFootRefreshing) {
			resetFooter();
		}
		// Scrolls past the header only after a header refresh, and only when real rows exist. With
		// 1 header, no footer and 5 rows, the count 6 is greater than 1, so setSelection(1) runs.
		if (wasRefreshing && getFirstVisiblePosition() == 0 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			setSelection(1);
		}
	}

	/**
	 * 本页取满，还有更多
	 */
	public void onFootRefreshComplete() {
		// Adds the footer only if it is missing, then restores its "查看更多" text.
		addFooterView();
		resetFooter();
	}

	/**
	 * 没有更多数据，去掉"更多"
	 */
	public void noMoreData() {
		resetFooter();
		if (mFootAdded) {
			removeFooterView(mFootView);
			mFootAdded = false;
		}
	}

	public void addFooterView() {
		if (!mFootAdded) {
			// Not selectable, so only the footer's own listener reacts to taps.
			addFooterView(mFootView, null, false);
			mFootAdded = true;
		}
	}

	/**
	 * 去掉刷新头
	 */
	public void removeHeaderView() {
		removeHeaderView(mRefreshView);
	}

	private void resetHeader() {
		mRefreshState = TAP_TO_REFRESH;
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshViewText.setText("点击刷新");
	}

	private void resetFooter() {
		mFootRefreshing = false;
		mFootProgress.setVisibility(View.GONE);
		mFootText.setText("查看更多");
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
