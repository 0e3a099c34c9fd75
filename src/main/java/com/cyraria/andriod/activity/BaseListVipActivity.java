/*
 * Base list screen without a window title that wraps a pull-to-refresh layout and pages rows ten
 * at a time. onCreate sets the content, opens CurrentUserDBHelper and fetches the list before
 * init, because init uses listView without checking it. init adds the loading empty view, wires
 * the top pull to a window reset and the footer pull to refreshData, and then looks up the header,
 * category, search and search button views. Subclasses move the window and end the refresh through
 * the protected helpers. The dialog helper offers to open the login screen.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseListVipActivity extends ListActivity {
	PullToRefreshListView listView;
	int pageStart = 0;
	int pageEnd = 9;
	WebPicAdapter adapter;
	Button categoryButton;
	AutoCompleteTextView tv;
	Button searchBtn;
	Button sortBtn;
	TextView titleView;
	CurrentUserDBHelper currentUserDBHelper;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	EmptyView emptyView;

	int pageSize;
	boolean isRefresh = false;

	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	boolean inSearch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The inflated list layout is wrapped in a vertical LinearLayout, which becomes the
		// content view.
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		View list = listlayout.inflate(R.layout.pull_to_refresh, null);
		myLayout.addView(list);
		this.setContentView(myLayout);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		// Taken here rather than in init because init calls methods on listView with no null
		// check.
		listView = (PullToRefreshListView) this.getListView();
		init();
		
	}
	

	void init() {
		// 9 - 0 + 1 gives 10 rows per page.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		// The loading empty view overlays the content and is shown by the list while it has no
		// rows.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();

			}

		});
		// The footer pull reuses the current window; nextPage or addFooterViewByLocalData must
		// move it first.
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshData();

			}

		});
		initTitle();
	}

	/**
	 * Runs after setContentView, so the lookups search the inflated layout; findViewById returns
	 * null for an id that layout lacks.
	 */
	void initTitle() {
		titleView = (TextView) findViewById(R.id.vip_header_title);
		categoryButton = (Button) findViewById(R.id.vipbutton);
		tv = (AutoCompleteTextView) findViewById(R.id.searchTextView1);
		searchBtn = (Button) findViewById(R.id.searchBtn1);
	}

	/**
	 * Goes back to rows 0 to 9, marks the load as a refresh, and puts the list into its refreshing
	 * state.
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
	 * Moves both bounds forward by pageSize, so 0..9 becomes 10..19.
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
	 * With 30 rows held, the footer is added and the window becomes 30 to 39; with fewer than 10
	 * rows, nothing changes.
	 */
	protected void addFooterViewByLocalData() {
		if (mapList.size() >= pageSize) {
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize - 1;
		}
	}

	/**
	 * Any error while building or showing the dialog is logged and swallowed. Cancel only
	 * dismisses the dialogs, while confirm also opens LoginActivity.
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
								intent.setClass(BaseListVipActivity.this,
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
