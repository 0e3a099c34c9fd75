/*
 * Base list screen that sets a pull-to-refresh layout, opens CurrentUserDBHelper and then pages
 * rows into the list ten at a time. Pulling down at the top resets the row window and calls
 * refreshData, while pulling the footer calls refreshData with the window as it stands. Subclasses
 * advance the window with nextPage, or past rows held in mapList with addFooterViewByLocalData,
 * and end loading with refreshComplete or footRefreshComplete. initTitle is an empty hook. The
 * dialog helper offers to open the login screen.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseListActivity extends ListActivity {
	PullToRefreshListView listView;
	int pageStart = 0;
	int pageEnd = 9;
	WebPicAdapter adapter;
	ImageButton homeButton;
	ImageButton addfriendButton;
	TextView titleText;
	CurrentUserDBHelper currentUserDBHelper;
	LinearLayout linearLayout;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	EmptyView emptyView;

	int pageSize;
	boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before init, which fetches the list from it through getListView.
		this.setContentView(R.layout.merchant_pull_listview);

		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		init();
		
	}
	

	void init() {
		// Derived from the starting window: 9 - 0 + 1 = 10.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		listView = (PullToRefreshListView) this.getListView();
		// The empty view is added over the content and registered on the list, so the loading text
		// shows only while the list has no rows.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();

			}

		});
		// This keeps pageStart and pageEnd as they are, so the window must be moved beforehand to
		// fetch the next page.
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshData();

			}

		});
		// The hook runs after the list is wired, so an override can rely on listView being set.
		initTitle();
	}

	void initTitle() {

	}

	/**
	 * Sets isRefresh to true and never clears it; rows 0 to 9 are fetched again whatever page was
	 * showing.
	 */
	protected void refresh() {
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

	/**
	 * One page forward: 10..19 becomes 20..29.
	 */
	protected void nextPage() {
		pageStart += pageSize;
		pageEnd += pageSize;

	}

	protected void refreshComplete() {
		if (listView != null)
			listView.onRefreshComplete();
	}

	protected void footRefreshComplete() {
		if (listView != null) {
			listView.onFootRefreshComplete();
		}
	}

	protected void noMoreData() {
		if (listView != null)
			listView.noMoreData();
	}

	protected void addFooterView() {
		if (listView != null)
			listView.addFooterView();
	}

	/**
	 * With 12 rows held, the footer is shown and the next request covers 12 to 21; with fewer than
	 * 10 rows, no footer is shown.
	 */
	protected void addFooterViewByLocalData() {
		if (mapList.size() >= pageSize) {
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize - 1;
		}
	}

	public void setprogressBarButton(ProgressBar refreshProgressBarButton) {
		
	}

	/**
	 * Both buttons dismiss prodialog when it is not null. The confirm button starts LoginActivity,
	 * and a failure there is logged so the dialog still closes.
	 */
	protected void dialog(String msg,final ProgressDialog prodialog) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (prodialog != null)
								prodialog.dismiss();
							try {
								Intent intent = new Intent();
								intent.setClass(BaseListActivity.this,
										LoginActivity.class);
								startActivity(intent);
							} catch (Exception e) {
								SystemUtil.Log(e);
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (prodialog != null)
								prodialog.dismiss();
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}
	
}
