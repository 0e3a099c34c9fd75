/*
 * Base list screen with a merchant header above a pull-to-refresh list, paging rows ten at a time.
 * onCreate builds nothing; a subclass must call initF. initF lays out the header and the list,
 * wires the top pull to a reset and the footer pull to refreshData, and then finds the header
 * views. Whether a footer is shown depends on how many rows HongKongDBHelper counts for cid, not
 * on a list held in memory.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.HongKongDBHelper;
import com.cyraria.andriod.util.DWConstants;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseHongkongListActivity extends ListActivity {
	PullToRefreshListView listView;
	int pageStart = 0;
	int pageEnd = 9;
	WebPicAdapter adapter;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	int pageSize;
	boolean isRefresh = false;
	HongKongDBHelper hongKongDBHelper;
	EmptyView emptyView;
	/**
	 * The value passed to countcid when deciding whether to add the footer.
	 */
	int cid = 0;
	Button typeButton;
	TextView title;
	String merCategory;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// listView stays null until initF runs, so the null-checked list calls below do nothing
		// before then.
		super.onCreate(savedInstanceState);
	}

	public void initF() {
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.header_merchant, null);
		View list = listlayout.inflate(
				R.layout.merchantoutlet_pull_to_refresh, null);
		// The vertical layout puts the header first, so it sits above the list.
		myLayout.addView(topHead);
		myLayout.addView(list);
		this.setContentView(myLayout);

		hongKongDBHelper = new HongKongDBHelper(getApplicationContext(),
				"hongkongDBHelper", null, DWConstants.SQLite_VERSION);
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));

		// ListActivity finds its list by the id android.R.id.list, so the inflated list layout
		// must provide one, and it must be a PullToRefreshListView for this cast to work.
		listView = (PullToRefreshListView) this.getListView();
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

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

		// Called last because findViewById only finds the header views after setContentView has
		// attached them.
		initTitle();

	}

	public void initTitle() {
		typeButton = (Button) findViewById(R.id.top_range);
		merCategory = getString(R.string.all_c_discount);
		// The button starts out showing the all-discount label.
		typeButton.setText(merCategory);
		title = (TextView) findViewById(R.id.title);
	}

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

	protected void addFooterViewByLocalData() {
		// countcid is queried three times here. With 23 stored rows the footer is added and the
		// next window becomes 23 to 32; with fewer than 10 rows the window is left unchanged.
		if (hongKongDBHelper.countcid(cid) >= pageSize) {
			addFooterView();
			pageStart = hongKongDBHelper.countcid(cid);
			pageEnd = hongKongDBHelper.countcid(cid) + pageSize - 1;
		}
	}

}
