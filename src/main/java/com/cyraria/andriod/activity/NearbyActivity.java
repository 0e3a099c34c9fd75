/*
 * Lists places near the current location, fetched page by page through
 * GoogleMapProvider.getMapAddress with a search key that is "*" unless a non-empty "key" extra is
 * given. Fetches run on background threads and build row maps, which AddressHandler appends to
 * myList and shows; an empty page goes to SetMoreTextHandler instead. A footer row asks for the
 * next page by moving the offset forward by 10. When no location is known, or its latitude or
 * longitude is not positive, a fixed coordinate is used. Tapping a row opens AddressActivity with
 * that place's name, coordinates and location text.
 */
package com.cyraria.andriod.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.model.GoogleAddress;
import com.cyraria.andriod.util.GoogleMapProvider;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class NearbyActivity extends ListActivity implements AbsListView.OnScrollListener {
	SimpleAdapter adapter;
	/**
	 * Offset of the page to fetch: 0 at first, then 10, 20 and so on after each getMoreInfo call.
	 */
	int count = 0;
	ProgressDialog mProgressDialog;
	BDLocation myLocation;
	ArrayList<WeakHashMap<String, Object>> myList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Both handlers are built at field initialisation, so they use the Looper of the thread
	 * constructing the activity; their handleMessage is where views and myList are changed.
	 */
	AddressHandler ah = new AddressHandler();
	SetMoreTextHandler smt = new SetMoreTextHandler();
	LinearLayout loadingLayout;
	TextView moreTextView;

	ProgressBar moreProgressBar;
	// click look more address and loading data

	boolean endPage = false;

	// set endPage==true google api no more data
	EmptyView emptyView;
	LocationManager locationManager;

	String key = "*";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title request comes before initAll, where setFeatureInt later sets the title
		// layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		myLocation = BaiduMapUtil.location;
		// For example, a location with latitude 0 is replaced by the fixed coordinate.
		if (myLocation == null || myLocation.getLatitude() <= 0 || myLocation.getLongitude() <= 0) {
			myLocation = BaiduMapUtil.getLocation(null, "22.546054", "114.025974");
		}

		initAll();
	}

	void initAll() {

		Bundle bl2 = this.getIntent().getExtras();
		if (bl2 != null) {
			// skey is kept for the title even when empty; key changes only for a non-empty value.
			skey = bl2.getString("key");
			if (skey != null && !skey.equals("")) {
				key = skey;
			}
		}
		setTitle(getString(R.string.help_title_6));
		adapter = new SimpleAdapter(this, myList, R.layout.neighborhoodlist, new String[] { "address_image", "addressname", "info" }, new int[] { R.id.address_image,
				R.id.addressname, R.id.info });
		setListAdapter(adapter);
		try {

			if (myLocation == null)
				Toast.makeText(this, R.string.no_find_location, Toast.LENGTH_LONG).show();
			else {
				new Thread() {
					public void run() {
						// Locks the same monitor as the synchronized getMoreInfo, so a first fetch
						// and a footer fetch do not run at once.
						synchronized (NearbyActivity.this) {
							getLocationList(myLocation, count, myList, key);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		loadingLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, null);
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			// Shows the loading text and spinner, then fetches the next page on a new thread.
			public void onClick(View v) {
				moreTextView.setText(getString(R.string.loading));
				moreProgressBar.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						getMoreInfo();
					}
				}.start();
			}
		});
		moreTextView = (TextView) loadingLayout.findViewById(R.id.more_address);
		moreProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.more_address_p);
		getListView().addFooterView(loadingLayout);

		// Takes the list's place while it has no rows, starting with the loading text.
		emptyView = new EmptyView(this, getString(R.string.loading));
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		getListView().setEmptyView(emptyView);
		if (myLocation == null)
			emptyView.setText(getString(R.string.no_find_location));

		getListView().setDivider(this.getResources().getDrawable(R.drawable.dashed_line));
		adapter.notifyDataSetChanged();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.discountinfo_header);
		testtitle = (TextView) this.findViewById(R.id.dis_title);
		testtitle.setText(skey);
	}

	/**
	 * Runs on a worker thread and builds rows in a separate list; myList is changed only by
	 * AddressHandler.
	 */
	private void getLocationList(BDLocation myLocation, int start, ArrayList<WeakHashMap<String, Object>> myList, String key) {

		if (myLocation != null) {

			List<GoogleAddress> addressList = GoogleMapProvider.getMapAddress(key, myLocation.getLongitude(), myLocation.getLatitude(), start);
			GoogleAddress googleAddress = new GoogleAddress();
			// A null or empty reply shows the no-data text and removes the footer.
			if (addressList == null || addressList.size() == 0)
				smt.sendEmptyMessage(0);
			else {
				// Every page's places are added to the list; a page shorter than 10 marks the end.
				ArrayList<WeakHashMap<String, Object>> rows = new ArrayList<WeakHashMap<String, Object>>();
				for (int i = 0; i < addressList.size(); i++) {
					WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
					googleAddress = addressList.get(i);
					map.put("address_image", SystemUtil.getAddressType(googleAddress.getName(), getApplicationContext()));
					map.put("addressname", googleAddress.getName());
					map.put("info", googleAddress.getDistance());
					map.put("latitude", googleAddress.getLatitude());
					map.put("longitude", googleAddress.getLongitude());
					map.put("location", googleAddress.getLocation());
					rows.add(map);
				}
				if (addressList.size() < 10)
					endPage = true;
				// The built rows travel as the message object.
				ah.obtainMessage(0, rows).sendToTarget();
			}

		}
	}

	public synchronized void getMoreInfo() {
		// The offset moves before the fetch, so the first footer click asks for start 10.
		count += 10;
		getLocationList(myLocation, count, myList, key);
	}

	/**
	 * Paging here is driven by the footer click, not by scrolling.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	class SetMoreTextHandler extends Handler {
		public void handleMessage(Message msg) {
			emptyView.setText(getString(R.string.no_data));
			getListView().removeFooterView(loadingLayout);
		}
	}

	class AddressHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			myList.addAll((ArrayList<WeakHashMap<String, Object>>) msg.obj);
			adapter.notifyDataSetChanged();
			// The footer stays while there are fewer than 2000 rows and no short page; for
			// example, a 7-place page sets endPage and the footer is removed.
			if (myList.size() < 2000 && !endPage) {
				moreTextView.setText(getString(R.string.more));
				moreProgressBar.setVisibility(View.GONE);
			} else {

				getListView().removeFooterView(loadingLayout);

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK re-reads the location, and initAll reruns only when
		// both coordinates are positive.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			myLocation = BaiduMapUtil.location;
			if (myLocation != null && myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
				initAll();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Rows are opened only when isAddNull accepts the coordinates and name; the coordinates
		// are parsed to doubles from isDoubleNull's text.
		if (myList.size() > position)
			if (SystemUtil.isAddNull(myList.get(position).get("latitude"), myList.get(position).get("longitude"), myList.get(position).get("addressname"))) {
				intent.putExtra("addressname", SystemUtil.isStrNull(myList.get(position).get("addressname")));
				intent.putExtra("latitude", Double.parseDouble(SystemUtil.isDoubleNull(myList.get(position).get("latitude"))));
				intent.putExtra("longitude", Double.parseDouble(SystemUtil.isDoubleNull(myList.get(position).get("longitude"))));
				intent.putExtra("location", SystemUtil.isStrNull(myList.get(position).get("location")));
				intent.setClass(this, AddressActivity.class);
				startActivity(intent);
			}
	}

	/**
	 * Raw "key" extra, also shown as the header title.
	 */
	String skey;
	TextView testtitle;

}
