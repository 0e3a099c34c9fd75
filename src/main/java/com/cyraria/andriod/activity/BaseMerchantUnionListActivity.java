/*
 * Pages a list under a union header, with no window title, no dividers and no progress bar.
 * initTitle stacks union_header over sharelist_pull_to_refresh. Pulling down calls refresh to
 * return to rows 0..9; pulling the footer calls refreshData, which here only prepares the list.
 * The other helpers forward to the list when it exists or move the inclusive pageStart..pageEnd
 * window.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseMerchantUnionListActivity extends ListActivity {
	PullToRefreshListView listView;
	EmptyView emptyView;
	TextView titleText;
	int pageSize;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	ArrayList<WeakHashMap<String, Object>> merchantUnionMapList = new ArrayList<WeakHashMap<String, Object>>();
	int pageStart = 0;
	int pageEnd = 9;
	boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before any content view is set, so it sits in onCreate ahead of
        // initTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    void initTitle() {
    	LinearLayout myLayout = new LinearLayout(this);
    	myLayout.setOrientation(LinearLayout.VERTICAL);
    	layoutinflate = getLayoutInflater();
    	listlayout = getLayoutInflater();
    	View more = layoutinflate.inflate(R.layout.union_header, null);
    	View listv = listlayout.inflate(R.layout.sharelist_pull_to_refresh, null);
    	myLayout.addView(more);
    	myLayout.addView(listv);
    	this.setContentView(myLayout);
    	// The default 0..9 window gives pageSize 10, which nextPage and addFooterViewByLocalData
    	// rely on.
    	pageSize = pageEnd - pageStart+1;
		emptyView = new EmptyView(this,getString(R.string.loading));
		listView = (PullToRefreshListView)getListView();
		// Covers the whole screen and shows the loading text while the list has no items.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setDivider(null);
		titleText = (TextView) findViewById(R.id.title);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
    }
    
    protected void refresh(){
    	pageStart = 0;
    	pageEnd = 9;
    	isRefresh = true;
    	refreshData();
    }
    
    protected void refreshData(){
    	if (listView!=null) {
			listView.prepareForRefresh();
		}
    }
    
    protected void clearData(){
    	
    }
    
    protected void nextPage(){
    	// With pageSize 10, rows 10..19 become 20..29.
    	pageStart = pageStart + pageSize;
		pageEnd = pageEnd + pageSize;
    }
    
	protected void refreshComplete(){
		if (listView!=null) 
			listView.onRefreshComplete();
	}
	
	protected void footRefreshComplete(){
		if (listView!=null) 
			listView.onFootRefreshComplete();
	}
    
	protected void noMoreData(){
		if (listView!=null) 
			listView.noMoreData();
	}
	
    protected void addFooterView(){
    	if (listView!=null) 
			listView.addFooterView();
    }
    
    protected void addFooterViewByLocalData(){
    	// With pageSize 10, 7 entries show no more data; 10 entries add a footer and set the
    	// window to 10..19.
    	if (merchantUnionMapList.size()>=pageSize) {
			addFooterView();	
			pageStart = merchantUnionMapList.size();
			pageEnd = merchantUnionMapList.size()+pageSize-1;
		}else{
			noMoreData();
		}
    }
    
	@Override
	public void finish() {
		super.finish();
	}
}
