/*
 * Base ListActivity for pull-to-refresh lists with a paging window, pageStart to pageEnd
 * inclusive. initF wires the pull and foot listeners to refresh and refreshData. Subclasses
 * override refreshData and clearData and call nextPage, refreshComplete and noMoreData as replies
 * arrive. Every list call is skipped once listView is null.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class NeedLocationBaseListActivity extends ListActivity {
	// 下拉刷新控件
	PullToRefreshListView listView;
	/**
	 * Set in initF from the window. The defaults 0 and 9 give 10.
	 */
	int pageSize;
	int pageStart = 0;
	int pageEnd = 9;

	// 是否进入刷新页
	boolean isRefresh = false;

	// 适配器
	WebPicAdapter adapter;
	EmptyView emptyView;
	TextView titleText;

	// 数据列表
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	/**
	 * 设置默认的下拉刷新列表布局
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default layout, which subclasses may replace with their own content view.
		setContentView(R.layout.sharelist_pull_to_refresh);
	}

	void initF() {
		initTitle();
		pageSize = pageEnd - pageStart + 1;

		emptyView = new EmptyView(this, getString(R.string.loading));
		// The content view must already hold a PullToRefreshListView with the list id, or this
		// cast fails.
		listView = (PullToRefreshListView) getListView();
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				NeedLocationBaseListActivity.this.refresh();
			}
		});

		// 底部加载下一页
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				NeedLocationBaseListActivity.this.refreshData();
			}
		});
	}

	void initTitle() {
		titleText = (TextView) this.findViewById(R.id.title);
	}

	protected void refresh() {
		// Returns to the first page and flags the refresh, so the subclass clears old data once
		// results arrive.
		pageStart = 0;
		pageEnd = 9;
		isRefresh = true;
		refreshData();
	}

	protected void refreshData() {
		if (listView != null)
			listView.prepareForRefresh();
	}

	protected void clearData() {
	}

	protected void nextPage() {
		// Slides the window by one page, e.g. 0–9 becomes 10–19.
		pageStart += pageSize;
		pageEnd += pageSize;
	}

	protected void refreshComplete() {
		if (listView != null)
			listView.onRefreshComplete();
	}

	protected void footRefreshComplete() {
		if (listView != null)
			listView.onFootRefreshComplete();
	}

	protected void noMoreData() {
		if (listView != null)
			listView.noMoreData();
	}

	protected void addFooterView() {
		if (listView != null)
			listView.addFooterView();
	}

	protected void addFooterViewByLocalData() {
		// Only a full page of cached rows adds the footer. With 23 rows and pageSize 10, the next
		// request covers 23–32. Fewer rows leave the window on the first page.
		if (mapList.size() >= pageSize) {
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize - 1;
		}
	}
}
