/*
 * Lays out a points header above a pull-to-refresh list and tracks which row window to load next.
 * initTitle builds the views, wiring pull-down to refresh, which resets to the first page, and the
 * footer pull to refreshData. Both show the title progress bar until refreshComplete hides it.
 * pageStart and pageEnd mark an inclusive window of pageSize rows that nextPage and
 * addFooterViewByLocalData move forward.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseMerchantCreditsListActivity extends ListActivity {
	PullToRefreshListView listView;
	ImageButton homeButton;
	ImageButton refreshButton;
	ProgressBar titleProgressBar;
	TextView vip_integral;
	TextView vip_name;
	EmptyView emptyView;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	int pageSize;
	ArrayList<WeakHashMap<String, Object>> merchantCreditsMapList = new ArrayList<WeakHashMap<String, Object>>();
	int pageStart = 0;
	int pageEnd = 9;
	boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    void initTitle() {
    	LinearLayout myLayout = new LinearLayout(this);
    	myLayout.setOrientation(LinearLayout.VERTICAL);
    	layoutinflate = getLayoutInflater();
    	listlayout = getLayoutInflater();
    	View more = layoutinflate.inflate(R.layout.header_points, null);
    	View listv = listlayout.inflate(R.layout.pull_to_point_refresh, null);
    	myLayout.addView(more);
    	myLayout.addView(listv);
    	this.setContentView(myLayout);
    	// The window is inclusive, so the default 0..9 gives a pageSize of 10; until initTitle
    	// runs, pageSize is 0.
    	pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this,getString(R.string.loading));
		// ListActivity's list in pull_to_point_refresh must be a PullToRefreshListView, or this
		// cast fails.
		listView = (PullToRefreshListView)getListView();
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		titleProgressBar = (ProgressBar) findViewById(R.id.top_refresh_progressBar);
		vip_integral = (TextView) findViewById(R.id.points);
		vip_name = (TextView) findViewById(R.id.vip_name);
		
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
    	// titleProgressBar is set only in initTitle, so initTitle must run before any refresh.
    	titleProgressBar.setVisibility(View.VISIBLE);
    }
    
    protected void clearData(){
    	
    }
    
    protected void nextPage(){
    	// With pageSize 10, window 0..9 becomes 10..19.
    	pageStart = pageStart + pageSize;
		pageEnd = pageEnd + pageSize;
    }
    
	protected void refreshComplete(){
		if (listView!=null) 
			listView.onRefreshComplete();
		// INVISIBLE keeps the bar's space in the header.
		titleProgressBar.setVisibility(View.INVISIBLE);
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
    	// With 25 entries and pageSize 10, a footer is added and the next window is 25..34; with
    	// fewer than 10, the list is told there is no more data.
    	if (merchantCreditsMapList.size()>=pageSize) {
			addFooterView();	
			pageStart = merchantCreditsMapList.size();
			pageEnd = merchantCreditsMapList.size()+pageSize-1;
		}else{
			noMoreData();
		}
    }
    
	@Override
	public void finish() {
		super.finish();
	}
}
