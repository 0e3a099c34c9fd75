/*
 * Draws a vertical picker by taking item views from a WheelViewAdapter into a private
 * LinearLayout, then painting that layout shifted so the current item sits in the middle. The
 * position is kept as absoluteItem plus a fraction, scrollingOffset. setCurrentItem jumps straight
 * to an item, scroll animates through a ValueAnimator, and setPosition turns each animated value
 * back into these fields, wrapping when cyclic and clamping otherwise. Change listeners fire
 * whenever the wrapped currentItem changes; scroll listeners fire once at the start and once at
 * the end of a scroll run.
 */
package com.cyraria.andriod.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 竖直滚轮：当前项显示在中间，上下各显示两项；scroll()从当前项起滚动若干项，滚动中再调用则改为新的目标
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	// 当前项上下各多准备的项数
	private static final int HALF_WINDOW = VISIBLE_ITEMS / 2 + 1;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	// 未归一化的当前项，滚动时用它区分循环中重复出现的项
	private int absoluteItem = 0;
	// 当前项之后已滚过的部分（0..1项）
	private float scrollingOffset = 0;
	private boolean isCyclic = false;
	private Interpolator interpolator;
	private ValueAnimator animator;
	private boolean isScrollingPerformed = false;

	private LinearLayout itemsLayout;
	private Map<Integer, View> itemViews = new HashMap<Integer, View>();
	private LinkedList<View> recycle = new LinkedList<View>();

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * Any data change discards every cached view, so the next draw asks the adapter again.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearItems();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			clearItems();
			invalidate();
		}
	};

	public WheelView(Context context) {
		super(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Detaches from the old adapter first so that adapter's later data changes no longer clear
		// this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		clearItems();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		clearItems();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Outside 0..count-1 the request is ignored for a plain wheel and wrapped for a cyclic
		// one, e.g. index 7 with 5 items becomes 2.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = normalize(index, count);
		}
		scrollingOffset = 0;
		absoluteItem = index;
		setItem(index);
		clearItems();
		invalidate();
	}

	/**
	 * 从当前项起滚动itemsToScroll项，用时time毫秒；滚动中调用时从当前位置改向新目标
	 */
	public void scroll(final int itemsToScroll, int time) {
		// Listeners are removed before cancel so the old animation's end callback does not run:
		// there is no jump to the old target and no finish event for a scroll that is being
		// redirected.
		if (animator != null) {
			animator.removeAllUpdateListeners();
			animator.removeAllListeners();
			animator.cancel();
		}
		// The new animation starts from the current fraction, so a redirect is smooth: with
		// absoluteItem 3, offset 0.4 and scroll(2), the position runs from 3.4 to 5.
		final int base = absoluteItem;
		animator = ValueAnimator.ofFloat(scrollingOffset, itemsToScroll);
		animator.setDuration(time);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setPosition(base + (Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				setPosition(base + itemsToScroll);
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
		// The flag stays set across redirects, so started listeners hear about one continuous
		// scroll only once.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		animator.start();
	}

	private void setPosition(float position) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (!isCyclic) {
			// A plain wheel clamps to the first and last item; a cyclic one accepts any value.
			position = Math.max(0, Math.min(count - 1, position));
		}
		// Floor keeps the fraction in 0..1 for negative positions too: -0.3 gives item -1 with
		// offset 0.7, which wraps to 4 when there are 5 items.
		int item = (int) Math.floor(position);
		scrollingOffset = position - item;
		absoluteItem = item;
		setItem(normalize(item, count));
		invalidate();
	}

	private void setItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int normalize(int index, int count) {
		// Java's remainder keeps the sign, so -7 % 5 is -2, which is lifted to 3. count must be
		// above zero, and every caller checks that first.
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void clearItems() {
		itemsLayout.removeAllViews();
		itemViews.clear();
		recycle.clear();
	}

	/**
	 * 按当前项准备上下各HALF_WINDOW项的视图，已有的视图继续使用
	 */
	private void buildItems() {
		int count = getItemsCount();
		Iterator<Map.Entry<Integer, View>> it = itemViews.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, View> entry = it.next();
			// Views more than HALF_WINDOW positions from the current one move to the recycle
			// queue, where the adapter may reuse them for new rows.
			if (Math.abs(entry.getKey() - absoluteItem) > HALF_WINDOW) {
				recycle.add(entry.getValue());
				it.remove();
			}
		}
		itemsLayout.removeAllViews();
		// Rows run from absoluteItem-3 to absoluteItem+3, seven in all, so the current item is the
		// fourth child unless the adapter returned null for an earlier row.
		for (int i = absoluteItem - HALF_WINDOW; i <= absoluteItem + HALF_WINDOW; i++) {
			View view = itemViews.get(i);
			if (view == null) {
				// Past either end of a plain wheel, the adapter's empty item fills the row, which
				// keeps the current item at the same place in the layout.
				if (isCyclic || (i >= 0 && i < count)) {
					view = viewAdapter.getItem(normalize(i, count), recycle.poll(), itemsLayout);
				} else {
					view = viewAdapter.getEmptyItem(recycle.poll(), itemsLayout);
				}
				if (view == null) {
					continue;
				}
				itemViews.put(i, view);
			}
			itemsLayout.addView(view);
		}
	}

	private int measureItems(int width) {
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// The first child's height is used as the height of every row.
		return itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An exact height from the parent is kept. Otherwise the wheel asks for five rows, e.g. 5
		// × 48 = 240 pixels, capped by an AT_MOST limit.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getItemsCount() > 0) {
			buildItems();
			int height = measureItems(getMeasuredWidth()) * VISIBLE_ITEMS;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		buildItems();
		int itemHeight = measureItems(getWidth());
		if (itemHeight <= 0) {
			// Falls back to a fifth of the view height when no row could be measured.
			itemHeight = getHeight() / VISIBLE_ITEMS;
		}
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// Example with height 250 and rows of 50: the shift is 125 − 3 × 50 − 25 = −50. That puts
		// the fourth row, the current item, at 100..150, centred on 125; an offset of 0.5 moves
		// everything up another 25.
		canvas.translate(0, getHeight() / 2f - (HALF_WINDOW + scrollingOffset) * itemHeight - itemHeight / 2f);
		itemsLayout.draw(canvas);
		canvas.restore();
	}
}
