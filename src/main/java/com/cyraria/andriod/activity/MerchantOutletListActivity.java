/*
 * Base list screen that stacks a title bar over a pull-to-refresh list and keeps the paging window
 * that subclasses send with their requests. initTitle builds the layout, and initF derives
 * pageSize and wires the two listeners. Pulling the header calls refresh, which resets the window
 * and marks isRefresh; reaching the foot calls refreshData for the current window. Subclasses
 * extend refreshData to send a request, call nextPage on success, and finish with refreshComplete,
 * footRefreshComplete or noMoreData. mapList holds one map of column values per row and is shared
 * with the subclasses' adapters.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantOutletListActivity extends ListActivity {
	/** 当前用户DB帮助类 */
	CurrentUserDBHelper currentUserDBHelper;
	TextView titleText;
	
	/** 空视图*/
	EmptyView emptyView;
	/** 对应的ListView */
	PullToRefreshListView listView;
	
	/** 添加好友按钮*/
	Button addFriendBtn;
	
	TextView merchantTitle;
	
	WebPicAdapter adapter;
	
	/** 每一页开始的表中的行号*/
	int pageStart = 0;
	/** 每一页结束的表中的行号*/
	int pageEnd = 9;
	
	/** 每页显示的总行数*/
	int pageSize;

	/**
	 * Subclasses clear and refill this list in place so their adapters keep the same reference.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	
	/**判断是否下拉刷新中*/
	boolean isRefresh = false;
	 /**判断是否正在显示空视图 */
	boolean isEmptyView = true;

	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, and that happens inside
		// initTitle.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTitle();
		initF();
		currentUserDBHelper = new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		
	}
	
	/**
	 * 根据TitleName设置相应的TitleBar
	 */
	void initTitle() {
		// The header and the list layout are inflated and stacked vertically as the whole content
		// view.
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		// 加载titlebar布局
		View titleHeader = layoutinflate.inflate(R.layout.header, null);
		// 加载列表布局
		View list = listlayout.inflate(
				R.layout.sharelist_pull_to_refresh, null);

		myLayout.addView(titleHeader);
		myLayout.addView(list);
		this.setContentView(myLayout);
		// 标题
		merchantTitle = (TextView)findViewById(R.id.title);
		// 添加好友按钮
		addFriendBtn = (Button) findViewById(R.id.friend_add);
		// 去掉右侧的按钮
		addFriendBtn.setVisibility(View.GONE);

	}
	
	void initF(){
		// With the initial window 0–9 this gives 10. It is computed before any paging moves the
		// window.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this,
				this.getString(R.string.loading));
		// ListActivity finds the list by the android list id, so sharelist_pull_to_refresh must
		// supply a PullToRefreshListView there.
		listView = (PullToRefreshListView) this.getListView();
		// The empty view shows "loading" over the screen until rows arrive or a subclass replaces
		// its text.
		this.addContentView(
				emptyView,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		// 去掉ListView的分割线
		listView.setDivider(null);
		// 下拉刷新
		listView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						refresh();
					}
				});
		//listview向上滑动的时候执行
		listView
				.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refreshData();
					}

				});
	}
	
	/**
	 * Returns to the first window and sets isRefresh so the subclass clears its cache when the
	 * first non-empty page arrives.
	 */
	protected void refresh() {
		pageStart = 0;
		pageEnd = 9;
		isRefresh = true;
		refreshData();
	}
	
	/**
	 * Hook with no effect here; MerchantPayDiscountActivity overrides it to empty its table.
	 */
	protected void clearData() {
		
	}
	
	protected void refreshData() {
		if (listView != null) {
			listView.prepareForRefresh();
		}
		isEmptyView = false;
	}
	
	/**
	 * Both bounds shift by pageSize, for example 10–19 becomes 20–29.
	 */
	protected void nextPage() {
		pageStart += pageSize;
		pageEnd += pageSize;
	}
	
	/**
	 * 下拉刷新完毕之后调用此方法
	 */
	protected void refreshComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
		isEmptyView = true;
	}
	/**
	 * 上移刷新完毕之后调用此方法
	 */
	protected void footRefreshComplete() {
		if (listView != null) {
			listView.onFootRefreshComplete();
		}
	}
	
	protected void noMoreData() {
		if (listView != null) {
			listView.noMoreData();
		}
	}	
	
	protected void addFooterView() {
		if (listView != null) {
			listView.addFooterView();
		}
	}
	
	/**
	 * Only when the cache holds at least a page does the footer loader appear and the next request
	 * start after the cached rows. For example, 23 rows with pageSize 10 give a window of 23–32.
	 * With fewer rows the window stays unchanged.
	 */
	protected void addFooterViewByLocalData() {
		if (mapList.size() >= pageSize) {
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize -1;
		}
	}

}
