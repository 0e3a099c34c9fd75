/*
 * Base list screen for paged pull-to-refresh lists. Subclasses call init to set the layout, empty
 * view and listeners, override refreshData to load the window pageStart..pageEnd, and then report
 * back through refreshComplete, footRefreshComplete or noMoreData. A pull at the top resets to the
 * first page, and a pull at the footer loads the current window.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyraria.andriod.activity.PullToRefreshListView.OnRefreshListener;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PayDiscountBaseListActivity extends ListActivity {
    LinearLayout categoryLinerLayout;
	EmptyView emptyView;
	WebPicAdapter adapter;
	PullToRefreshListView listView;
	/*翻页*/
	int pageStart = 0;
	/**
	 * The window is inclusive, so 0..9 gives the pageSize of 10 that init computes; pageSize stays
	 * 0 until init runs.
	 */
	int pageEnd = 9;
	int pageSize;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	ProgressBar titleProgressBar;
	boolean isRefresh = false;
	/*user DB manager*/
	CurrentUserDBHelper currentUserDBHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paydiscount_pull_to_refresh);
	}

	/**
	 * Replaces the layout set in onCreate. Until this runs, listView is null and the refresh
	 * helpers below do nothing.
	 */
	void init(){
		currentUserDBHelper =new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		setContentView(R.layout.sharelist_pull_to_refresh);
		pageSize = pageEnd - pageStart + 1;

		emptyView = new EmptyView(this,this.getString(R.string.loading));

		listView = (PullToRefreshListView) this.getListView();
		addContentView(emptyView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);

		listView.setDivider(null);

		listView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				refresh();

			}
		});
		listView.setOnFootRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
	}
	

	
	/**
	 * isRefresh tells subclasses the first page is being reloaded; it is never cleared here.
	 */
	protected void refresh(){
		pageStart = 0;
		pageEnd = 9;
		isRefresh = true ;
		refreshData();
	}
	

	/**
	 * The base version only shows the loading indicator; subclasses add the actual fetch.
	 */
	protected void refreshData() {
		if ( listView != null) {
			listView.prepareForRefresh();
		}
		
	}
	
	protected void clearData(){
		
	}
	/**
	 * Advances by one page, for example 0..9 to 10..19.
	 */
	protected void nextPage() {
		pageStart += pageSize;
		pageEnd += pageSize;
	}

	/** Handle data load complete */
	protected void refreshComplete() {
		footRefreshComplete();
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	/** Handle data load complete */
	protected void footRefreshComplete() {
		if (listView != null) {
			listView.onFootRefreshComplete();
		}
	}
	
	/**
	 * 没有数据
	 */
	protected void noMoreData(){
		if(listView!=null){
			listView.noMoreData();
		}
	}
	
	protected void addFooterView(){
		if(listView!=null){
			listView.addFooterView();
		}
	}
	/**
	 * Adds a footer only when at least one full page is held. The next window then starts after
	 * the local rows, so 23 rows with pageSize 10 gives 23..32.
	 */
	protected void addFooterViewByLocalData() {
		if(mapList.size()>=pageSize){
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize -1;
		}
		if (titleProgressBar != null) {
			titleProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog is built on getParent(), the hosting activity, and any exception during building
	 * is logged. Confirm dismisses the progress dialog and opens registration with needWait false;
	 * cancel only dismisses.
	 */
	protected void dialog(String text,final ProgressDialog prodialog) {
    	try{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setMessage(text);
		builder.setTitle(this.getString(R.string.title));
		builder.setPositiveButton(this.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(prodialog!=null){prodialog.dismiss();}
						try {
							Intent intent = new Intent();
							intent.putExtra("needWait", false);
							intent.setClass(PayDiscountBaseListActivity.this, RegisterTabBarAcivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
						dialog.dismiss();

					}
				});

		builder.setNegativeButton(this.getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(prodialog!=null){prodialog.dismiss();}
						dialog.dismiss();
					}
				});
		builder.create().show();
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	public void setprogressBarButton(final ProgressBar refreshProgressBarButton){
	}
}
