/*
 * Shows nearby notices from a local SQLite cache and refills that cache over XMPP, a page at a
 * time. On create it picks a location, runs the base list setup (initF), then initAll, which loads
 * cached rows into mapList and fetches from the network only when the cache is empty. refreshData
 * sends the page request, and NearbyNoticeHandler receives the reply and moves it onto its looper
 * thread. There it saves notices to the database, advances the page window and reloads mapList
 * from the database. A semaphore serializes reads and rebuilds of mapList.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.NearbyNoticeDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.NearbyNoticeXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.NearbyNoticeListPacket;
import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

/**
 * 附近动态列表
 */
public class NearbyNoticeActivity extends NeedLocationBaseListActivity {
	// Activity当前的环境
	Context context;
	// 主面板进度
	ProgressDialog mProgressDialog;
	// 界面布局
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;

	// 界面使用的控件
	TextView textTitle;

	// SQLite管理工具
	NearbyNoticeDBHelper nearbyNoticeDBHelper;
	Semaphore semaphore = new Semaphore(1);
	// 适配器
	UserAvatarAdapter adapter;
	// 我的位置信息
	BDLocation myLocation;

	/**
	 * 初始化界面，没有有效定位时使用默认坐标
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes ahead of
		// super.onCreate, which sets the base layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);

		layoutinflate = this.getLayoutInflater();
		listlayout = this.getLayoutInflater();

		View topHead = layoutinflate.inflate(R.layout.header, null);
		View list = listlayout.inflate(R.layout.merchantoutlet_pull_to_refresh,
				null);
		
		myLayout.addView(topHead);
		myLayout.addView(list);
		this.setContentView(myLayout);

		myLocation = BaiduMapUtil.location;
		// A missing location, or one with latitude or longitude at or below zero, is swapped for
		// fixed default coordinates, so myLocation is normally non-null from here on.
		if (myLocation == null || myLocation.getLatitude() <= 0
				|| myLocation.getLongitude() <= 0)
			myLocation = BaiduMapUtil.getLocation(null, "22.546054",
					"114.025974");
		// initF must run before initAll: it creates listView and emptyView and computes pageSize,
		// all of which initAll relies on through refreshData and addFooterViewByLocalData.
		initF();
		initAll();
	}

	/**
	 * 初始化数据结构
	 */
	void initAll() {
		// 绑定标题行
		textTitle = (TextView) this.findViewById(R.id.title);
		textTitle.setText(getString(R.string.help_title_7));
		// The helper must exist before LoadMapList, which reads every row through it.
		nearbyNoticeDBHelper = new NearbyNoticeDBHelper(
				getApplicationContext(), "nearbyNoticeDBHelper", null,
				DWConstants.SQLite_VERSION);

		LoadMapList();
		adapter = new UserAvatarAdapter(this,
				mapList,
				R.layout.neighborhoodnoticeslist,
				new String[] { "user_nearbynotice_avatar",
						"user_nearbynotice_notice",
						"user_nearbynotice_address",
						"user_nearbynotice_create" }, new int[] {
						R.id.user_nearbynotice_avatar,
						R.id.user_nearbynotice_notice,
						R.id.user_nearbynotice_address,
						R.id.user_nearbynotice_create });

		this.setListAdapter(adapter);

		// An empty cache triggers a network fetch. Otherwise cached rows are shown and the paging
		// window is moved past them.
		if (mapList.size() == 0) {
			refreshData();
		} else
			addFooterViewByLocalData();

		// 提醒适配器更新数据
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 启动刷新网络
	 */
	@Override
	protected void refreshData() {
		super.refreshData();
		// Without a location no request is sent, and the pull-to-refresh state is closed at once.
		if (myLocation == null) {
			Toast.makeText(this, R.string.no_find_location, Toast.LENGTH_LONG)
					.show();
			emptyView.setText(getString(R.string.no_find_location));
			refreshComplete();
		} else {

			// The handler is created here on the calling thread and binds to that thread's looper,
			// so replies are processed there.
			NearbyNoticeHandler callbackHandler = new NearbyNoticeHandler();
			NearbyNoticeXMPPClient nearbyNoticeXMPPClient = new NearbyNoticeXMPPClient(
					myLocation.getLongitude(), myLocation.getLatitude(),
					pageStart, pageEnd, callbackHandler);
			// When handle reports failure, no reply will come. A toast is used if rows are already
			// visible, otherwise the empty view shows the error, and the refresh state is reset.
			if (!nearbyNoticeXMPPClient.handle(context)) {
				if (mapList.size() > 0) {
					Toast.makeText(this, getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setText(getString(R.string.internet_error));
				}
				isRefresh = false;
				refreshComplete();
			}
		}
	}

	/**
	 * 刷新时清除原有数据
	 */
	@Override
	protected void clearData() {
		// Removes every cached notice. The handler calls this only after the first page of a pull
		// refresh has returned items.
		nearbyNoticeDBHelper.deleteTable();
	}

	/**
	 * 从地图获得GPS之后收到的返回结果事件函数。用来处理GPS或者IP定位事件。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is handled. The screen is rebuilt only when the new
		// location has positive coordinates.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			myLocation = BaiduMapUtil.location;
			// 定位成功
			if (myLocation != null && myLocation.getLatitude() > 0
					&& myLocation.getLongitude() > 0) {
				initF();
				initAll();
			}
		}
	}

	/*
	 * 点击列表中一个项目时事件
	 * 
	 * @see
	 * android.app.ListActivity#onListItemClick(android.widget.ListView,
	 * android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Every lookup uses position - 1 as the mapList index, so row 0 of the list is not treated
		// as a data row. A literal "null" address name opens nothing.
		if ("null".equals(GetMapList(position - 1, "addressname")))
			return;
		// 如果坐标不健全，则直接返回
		if (!SystemUtil.isAddNull(GetMapList(position - 1, "latitude"),
				GetMapList(position - 1, "longitude"),
				GetMapList(position - 1, "addressname")))
			return;
		// 进入详细地址面板
		Intent intent = new Intent();
		// CLEAR_TOP reuses an existing AddressActivity in the task instead of stacking another.
		intent.setClass(NearbyNoticeActivity.this, AddressActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("addressname",
				SystemUtil.isStrNull(GetMapList(position - 1,
						"addressname")));
		intent.putExtra(
				"latitude",
				Double.parseDouble(SystemUtil.isDoubleNull(GetMapList(
						position - 1, "latitude"))));
		intent.putExtra(
				"longitude",
				Double.parseDouble(SystemUtil.isDoubleNull(GetMapList(
						position - 1, "longitude"))));
		startActivity(intent);
	}

	/*
	 * 退出界面时清除缓存图片
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			if (adapter != null) {
				adapter.cleanCache();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		// Nulling listView turns later refreshComplete, noMoreData and footer calls from the base
		// class into no-ops.
		listView = null;
	}

	/*
	 * 退出界面时清除缓存图片
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null)
			adapter.cleanCache();
	}

	/**
	 * 从数据库中装载数据列表
	 */
	public void LoadMapList() {
		try {
			// The permit keeps GetMapList from reading while mapList is being cleared and
			// refilled.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 清除所有的数据列表
		mapList.clear();
		// mapList is rebuilt entirely from the database, so it always mirrors the cache, never the
		// raw network reply.
		nearbyNoticeDBHelper.loadAll(mapList);
		semaphore.release();
	}

	/**
	 * 获得一个缓存数据
	 */
	public Object GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Throws if position is outside mapList, for example a click after a reload shrank the
		// list.
		Object mapdata = mapList.get(position).get(key);
		semaphore.release();
		return mapdata;
	}

	// 获取信息动态
	class NearbyNoticeHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// On success the page window moves forward before the notices are saved, so the next
			// foot refresh asks for the following page.
			if (iqPacket.isSucceed()) {
				nextPage();
				NearbyNoticeListPacket nearbyNoticeListPacket = (NearbyNoticeListPacket) bundle
						.getSerializable("data");
				if (nearbyNoticeListPacket == null) {
					nearbyNoticeListPacket = new NearbyNoticeListPacket();
				}

				List<Notice> nearbyNoticeList = nearbyNoticeListPacket
						.getNearbyNoticeList();
				// Old data is cleared only when this refresh brought at least one notice, so an
				// empty reply keeps the current cache on screen.
				if (nearbyNoticeList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}
				for (int i = 0; i < nearbyNoticeList.size(); i++) {
					Notice nearbyNotice = nearbyNoticeList.get(i);
					nearbyNoticeDBHelper.save(nearbyNotice);
				}

				// A full page means more may follow. With pageSize 10, a reply of 7 notices calls
				// noMoreData instead.
				if (nearbyNoticeList.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}
				LoadMapList();
				// 显示
				adapter.notifyDataSetChanged();
				emptyView
						.setText(getString(R.string.nearby_no_news));
			} else {
				if (mapList.size() > 0) {
					Toast.makeText(NearbyNoticeActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setText(getString(R.string.internet_error));
				}
			}

			// Runs after both success and failure, closing the pull-to-refresh state.
			isRefresh = false;
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Called with the XMPP reply; the packet is wrapped as a Serializable under "data" and
			// posted, so handleMessage runs on the handler's looper.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
}
