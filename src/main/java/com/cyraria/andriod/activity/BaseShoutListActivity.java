/*
 * Base for a news list: onCreate drops the window title and loads header_news. initF then binds
 * that layout's list as a pull-to-refresh list with a loading empty view, and initTitle fills the
 * header title. Pulling down resets to rows 0..9 through refresh and pulling the footer calls
 * refreshData; the helpers move the inclusive paging window or forward to the list when it exists.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseShoutListActivity extends ListActivity {
	PullToRefreshListView listView;
	EmptyView emptyView;
	TextView titleText;
	ImageButton shoutButton;
	int pageStart = 0;
	int pageEnd = 9;
	int pageSize;
	WebPicAdapter adapter;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除顶部标题
        // initF and initTitle look up views in this layout, so they must run after onCreate.
        setContentView(R.layout.header_news);

    }
    
    void initF(){
    	// Taken from the current window, so the default 0..9 gives 10.
    	pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this,getString(R.string.loading));
		listView = (PullToRefreshListView)getListView();
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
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
    
    void initTitle() {
		titleText = (TextView) findViewById(R.id.title);
		shoutButton = (ImageButton) findViewById(R.id.top_shout);
		titleText.setText(getString(R.string.my_news));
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
    	// With fewer than pageSize entries nothing happens; with 12 entries and pageSize 10, a
    	// footer is added and the window becomes 12..21.
    	if (mapList.size()>=pageSize) {
			addFooterView();	
			pageStart = mapList.size();
			pageEnd = mapList.size()+pageSize-1;
		}
    }
}
