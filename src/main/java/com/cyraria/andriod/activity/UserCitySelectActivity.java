/*
 * Shows a city picker whose rows come from a local database for the currently stored city, with a
 * letter side bar that jumps to groups and an optional header row for the city found from the
 * device location. onCreate loads the rows and builds the adapter; the adapter constructor also
 * fills the letter index used by the side bar listener. Tapping a row or the header goes through
 * click, which posts MyRunnable to store the city, record a refresh row and clear the user cache.
 * It then reopens MainPageTabActivity.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.db.helper.UserCitySelectDBHelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.CityUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class UserCitySelectActivity extends Activity {
	UserCitySelectDBHelper userCitySelectDBHelper;
	List<ContentValues> list = new ArrayList<ContentValues>();
	ListView personList;
	TextView overlay;
	MyLetterListView letterListView;
	/**
	 * Keys are the raw CITY_KEY strings of each group's first row, not only their first letter;
	 * the adapter constructor rebuilds this map.
	 */
	WeakHashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the row count; only indexes where a group starts are filled, the rest stay null.
	 */
	String[] sections;// 存放存在的汉语拼音首字母
	Handler handler;
	OverlayThread overlayThread;// 显示首字母对话框
	LinearLayout mRefreshView;
	TextView cityText;
	String city, address;
	TextView testTitle;
	BaseAdapter adapter;
	TextView textview;// list显示 ui 为空
	BDLocation myLocation;
	Bundle extras;
	ProgressDialog mProgressDialog;
	SystemDBhelper systemDBhelper;

	/**
	 * NAME is the displayed and saved city text, CITY_KEY the string used for grouping, and
	 * citySelect a flag column where "0" hides the row's marker.
	 */
	static final String NAME = "name", CITY_KEY = "c", citySelect = "cityselect";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.onEvent(this, "UserCitySelectActivity in",
				"UserCitySelectActivity onCreate");
		setContentView(ActivityHeader.title(this, R.layout.header_city,
				R.layout.maincity));
		personList = (ListView) findViewById(R.id.list_view);
		letterListView = (MyLetterListView) this
				.findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// 自定义header
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRefreshView = (LinearLayout) inflater.inflate(R.layout.city_header,
				null);
		cityText = (TextView) mRefreshView.findViewById(R.id.city_header_text);
		personList.addHeaderView(mRefreshView);

		textview = (TextView) findViewById(R.id.empty);
		alphaIndexer = new WeakHashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		myLocation = BaiduMapUtil.location;
		userCitySelectDBHelper = new UserCitySelectDBHelper(
				this.getApplicationContext(), "userCitySelectDBHelper", null,
				DWConstants.SQLite_VERSION);

		city = CityUtil.selectCityValue(this);

		// Fills the shared list in place; the adapter later keeps this same list object, so
		// finish() clearing it also empties the view.
		userCitySelectDBHelper.loadAll(list, city);
		// With no rows no adapter is set, so the header messages are never sent and the empty text
		// view is never hidden.
		if (list.size() > 0) {
			setAdapter(list);
		}

		extras = getIntent().getExtras();

		testTitle = (TextView) findViewById(R.id.title);
		if (("" != city)) {
			testTitle.setText(getString(R.string.user_city) + ":" + city);
		} else {
			testTitle.setText(getString(R.string.user_city));
		}
		personList.setOnItemClickListener(phoneBookItme);
	}

	/**
	 * Built on the main thread with the activity, so messages from the location thread in
	 * setAdapter are handled on the UI thread.
	 */
	Handler cityHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示当前定位城市header
				viewVisible();
				break;
			case 1:// 移除当前定位城市header
				personList.removeHeaderView(mRefreshView);
				break;
			}
		};
	};

	AdapterView.OnItemClickListener phoneBookItme = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 判断是否显示headView
			if (mRefreshView == null || mRefreshView.getVisibility() != 0) {
				// A non-empty "Judgement" extra means this screen also closes itself right after
				// the choice is started.
				if (extras != null
						&& extras.getString("Judgement") != null
						&& !"".equals(extras.getString("Judgement"))) {
					click(SystemUtil.isStrNull(list.get(position).get(NAME)));
					finish();
				} else {
					click(SystemUtil.isStrNull(list.get(position).get(NAME)));
				}
				return;
			}
			if (position > 0) {
				if (extras != null && extras.getString("Judgement") != null
						&& !"".equals(extras.getString("Judgement"))) {
					click(SystemUtil
							.isStrNull(list.get(position - 1).get(NAME)));
					finish();
				} else {
					click(SystemUtil
							.isStrNull(list.get(position - 1).get(NAME)));
				}
			}
		}
	};

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.removeView(overlay);
		super.onDestroy();
	}

	/**
	 * Saves the choice in address for MyRunnable, shows a blocking spinner, and posts the work to
	 * a handler on the calling thread so it runs after this click returns.
	 */
	void click(String string) {
		address = string;
		mProgressDialog = ProgressDialog.show(UserCitySelectActivity.this, "",
				getString(R.string.pull_to_refresh_refreshing_label), true);
		// Replaces the handler the letter listener also posts overlayThread to; both run on the
		// main looper.
		handler = new Handler();
		handler.post(new MyRunnable());
	}

	private class MyRunnable implements Runnable {

		public void run() {
			// Order matters: the city value is stored before its id is looked up and before the
			// cache is cleared; any exception stops the sequence there and is dropped.
			try {
				CityUtil.updateCityValue(UserCitySelectActivity.this, address);
				CityUtil.selectCityid(UserCitySelectActivity.this);
				citySelect(true);
			} catch (Exception e) {

			}
		}
	}

	public void citySelect(Boolean isBool) {
		// 获取与格式化日期
		Date cur = new Date(System.currentTimeMillis());
		// Today's date in SystemUtil's seventh format is the key of the "login"/"refresh" row
		// written to the system database.
		String today = SystemUtil.date_formate7.format(cur);
		systemDBhelper = new SystemDBhelper(getApplicationContext(),
				"SystemDBhelper", null, DWConstants.SQLite_VERSION);
		CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(
				getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		systemDBhelper.insertsys(today, "login", "refresh");
		// Only a true argument clears the current user cache and reopens the main page.
		if (isBool) {
			currentUserDBHelper.cleanCache();
			itMainPageTab();
		}
	}

	private void itMainPageTab() {
		// Static flag set before navigating, read by XMPPClient code on restart.
		XMPPClient.isRestar = 1;
		Intent intent = new Intent();
		intent.putExtra("isFirst", true);
		intent.setClass(this, MainPageTabActivity.class);
		// CLEAR_TOP brings an existing MainPageTabActivity in the task forward and closes the
		// activities above it, this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		mProgressDialog.dismiss();
		this.finish();
	}

	public void finish() {
		super.finish();
		// Emptying the list and notifying the adapter leaves no rows drawn while the activity
		// closes.
		if (list != null) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void setAdapter(List<ContentValues> list) {
		// 判断百度地图是不可以用
		if (myLocation != null && myLocation.getLatitude() > 0
				&& myLocation.getLongitude() > 0) {
			new Thread() {
				public void run() {
					// Runs off the UI thread and writes address before message 0 makes the UI
					// thread read it in viewVisible.
					address = BaiduMapUtil.getAdderssCity();
					cityHandler.sendEmptyMessage(0);
				};
			}.start();
		} else {// 不可用就不显示
			cityHandler.sendEmptyMessage(1);
		}

		adapter = new ListAdapter(this, list);
		personList.setAdapter(adapter);
	}

	private void viewVisible() {
		// An empty or null lookup result removes the header rather than showing a blank city.
		if (address == null || "".equals(address)) {
			personList.removeHeaderView(mRefreshView);
		} else {
			mRefreshView.setVisibility(View.VISIBLE);
			cityText.setText(getString(R.string.now_map_city) + address);
			mRefreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (extras != null && extras.getString("Judgement") != null
							&& !"".equals(extras.getString("Judgement"))) {
						click(address);
						finish();
					} else {
						click(address);
					}
				}
			});
		}
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContentValues> list;

		public ListAdapter(Context context, List<ContentValues> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			// Groups are found by comparing getAlpha of each row with the row before; for CITY_KEY
			// values "A","A","B" it stores A→0 and B→2, with sections[0]="A" and sections[2]="B".
			alphaIndexer = new WeakHashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getAsString(CITY_KEY));
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
						.getAsString(CITY_KEY)) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getAsString(CITY_KEY);
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_city, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.citySelect = (TextView) convertView
						.findViewById(R.id.cityselect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = list.get(position);
			holder.name.setText(cv.getAsString(NAME));
			if (cv.getAsString(citySelect).equals("0")) {
				holder.citySelect.setVisibility(View.GONE);
			} else {
				holder.citySelect.setVisibility(View.VISIBLE);
			}

			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(position)
					.getAsString(CITY_KEY));
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).getAsString(CITY_KEY)) : " ";
			// Same group test as the constructor, so the group heading appears exactly on the rows
			// the index records.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// Any drawn row hides the empty text.
			textview.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder {
			TextView alpha, name, citySelect;
		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is a separate application window; not focusable and not touchable, so
		// touches reach the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Only strings that are keys in alphaIndexer move the list; other letters do nothing.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Dropping any pending hide before posting keeps one hide queued; being posted
				// without delay, it runs on the next turn of the main loop.
				handler.removeCallbacks(overlayThread);
				handler.post(overlayThread);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	// 首字符为字母时返回原字符串，否则返回"#"
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		// Null or blank input falls into the "#" group.
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// Only the first non-space character is tested, but the whole untrimmed string is
		// returned, so "Beijing" yields "Beijing" while "3rd" yields "#".
		if (pattern.matcher(c + "").matches()) {
			return str;
		} else {
			return "#";
		}
	}
}
