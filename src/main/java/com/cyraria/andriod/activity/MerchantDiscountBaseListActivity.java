/*
 * Base list screen with pull-to-refresh and load-more paging. onCreate stacks a header layout over
 * the list layout, and init wires the list's pull-down gesture to refresh() and its footer gesture
 * to refreshData(). Paging state is an inclusive row range pageStart..pageEnd holding pageSize
 * rows; refresh() resets it and nextPage() advances it. Here refreshData only puts the list into
 * its refreshing state and clearData is empty, so loading rows into mapList has to come from
 * overrides. A location thread can trigger a refresh through LocatingHandler once a usable
 * position exists.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantDiscountBaseListActivity extends ListActivity {
	PullToRefreshListView listView;
	WebPicAdapter adapter;
	int pageStart = 0;
	/**
	 * Rows 0 to 9 inclusive form the first page, so init computes pageSize as 10.
	 */
	int pageEnd = 9;
	int pageSize;
	public BDLocation myLocation;
	public String address;
	TextView title;
	public ArrayList<WeakHashMap<String,Object>> mapList = new ArrayList<WeakHashMap<String,Object>>();
	EmptyView emptyView;
	boolean inSearch = false;
	CharSequence[] items = new CharSequence[4];
	LocatingHandler locateHandler;
	CurrentUserDBHelper   currentUserDBHelper;
	boolean isRefresh = false;
	boolean isOnFootRefresh = false;
	 private LayoutInflater listlayout; // 声明页面元素
	  private LayoutInflater layoutinflate; // 声明页面元素
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    // This call precedes setContentView, because window features must be requested before any
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    LinearLayout myLayout = new LinearLayout(this);
	    myLayout.setOrientation(LinearLayout.VERTICAL);
	    layoutinflate = this.getLayoutInflater();
	    listlayout =this.getLayoutInflater();
	    View   topHead = layoutinflate.inflate(R.layout.vip_header_top, null);
	    View   list = listlayout.inflate(R.layout.header_merchant_new, null);
	    myLayout.addView(topHead);
	    myLayout.addView(list);
	    setContentView(myLayout);
	init();
	  }

	void init() {
		currentUserDBHelper = new CurrentUserDBHelper(this.getApplicationContext(),
        		"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this,getString(R.string.loading));
		// The inflated list layout must supply the activity's list, and that list must be a
		// PullToRefreshListView or this cast throws.
		listView = (PullToRefreshListView) getListView();
		// The empty view covers the screen and shows the loading text while the list has no rows.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		    public void onRefresh() {
		    	// This flag marks the next load as an appended page rather than a replacement; the
		    	// page range is not changed here.
		    	isOnFootRefresh = true;
		    	refreshData();
		    }
		});
	}
	
	 protected void refresh() {
		pageStart = 0;
	    pageEnd = 9;
	    isRefresh = true;
	    refreshData();
	}
	 
	 protected void refreshData() {
		 
		 if (listView!=null) {
			 listView.prepareForRefresh();
		   }
	 }
	
	protected void clearData() {
		
	}
	
	protected void nextPage() {
		// This moves the inclusive range forward by one page, so 0..9 becomes 10..19.
		pageStart = pageStart + pageSize;
		pageEnd = pageEnd + pageSize;
	}

	protected void refreshComplete() {
		if (listView!=null) 
			listView.onRefreshComplete();	
	}
	
	protected void footRefreshComplete() {
		if (listView!=null) {
			listView.onFootRefreshComplete();
		}
	}
	
	protected void noMoreData() {
		if (listView!=null) {
			listView.noMoreData();
		}
	}
	
	protected void addFooterView() {
		if (listView!=null) 
			listView.addFooterView();		
	}
	
	protected void addFooterViewByLocalData() {
		// A footer appears only when at least a full page is already held locally. The next range
		// then starts right after those rows, so 23 rows give 23..32.
		if (mapList.size()>=pageSize) {
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize - 1;
		}
		
	}
	
	protected void dialog(String msg,final ProgressDialog prodialog){
	       AlertDialog.Builder builder = null;
	       try {			     
				builder = new AlertDialog.Builder(this);
				builder.setMessage(msg);
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm choice closes any progress dialog passed in and opens the
						// registration screen, while cancel only closes the dialogs.
						if(prodialog!=null)
			    			  prodialog.dismiss();
						try {
							Intent intent = new Intent();
							intent.setClass(MerchantDiscountBaseListActivity.this, RegisterTabBarAcivity.class);
							startActivity(intent);
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new  android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(prodialog!=null)
			    			  prodialog.dismiss();
						dialog.dismiss();
					}
				});
				builder.create().show();
	       }catch(Exception e){
	    	   SystemUtil.Log(e);
	       }
	          
	}

	
	class LogatingThread extends  Thread {
		public void run() {
			// The thread reads the shared location once. Only a fix with both coordinates above
			// zero counts, and locateHandler must already exist or the send throws.
			Looper.prepare();
			myLocation = BaiduMapUtil.location;
			if (myLocation!=null && myLocation.getLatitude()>0 && myLocation.getLongitude()>0 ) {
				locateHandler.sendEmptyMessage(1);
			}
			Looper.loop();
		}
	}
	
	private class LocatingHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the location-ready signal from LogatingThread, and it restarts the list
			// from the first page.
			if (msg.what == 1) {
				refresh();
			}

		}
	}
}
