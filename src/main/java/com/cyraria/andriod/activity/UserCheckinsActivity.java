/*
 * Shows a user's check-in notices in a pull-to-refresh list with a custom header. Rows come from
 * the local database and are fetched page by page over XMPP when none are stored or when a refresh
 * is requested. Server replies reach UserCheckinsHandler, which saves them keyed by username or
 * uid, reloads mapList from the database and refreshes the adapter. Tapping a row with location
 * data opens AddressActivity.
 */
package com.cyraria.andriod.activity;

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

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.UserCheckinsDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserCheckinsXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserCheckinsListPacket;
import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

/**
 * Uses list state from its base class: mapList, pageStart, pageEnd, pageSize, isRefresh, emptyView
 * and listView.
 */
public class UserCheckinsActivity extends NeedLocationBaseListActivity {
	Context context;
	int uid;
	String username;
	UserAvatarAdapter adapter;
	int extraType;// 标识从传过来的Intent中使用。0:默认值，取user_id。1：表示username在intent中传过来。
	UserCheckinsDBHelper userCheckinsDBHelper;
	CurrentUserDBHelper currentUserDBHelper;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;

	TextView testtitle;

	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);

		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.header, null);// 获取自定义标题
		// 获取自定义列表
		View list = listlayout
				.inflate(R.layout.sharelist_pull_to_refresh, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		setContentView(myLayout);
		initF();

		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.notice);

		context = this.getApplicationContext();
		userCheckinsDBHelper = new UserCheckinsDBHelper(
				getApplicationContext(), "userCheckinsDBHelper", null,
				DWConstants.SQLite_VERSION);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);

		// A username selects username keying. Otherwise Bundle.getInt returns 0 for a missing
		// "uid", so the current user's uid is used. For example, extras holding only uid 7 load
		// the rows stored for 7.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			username = extras.getString("username");
			uid = extras.getInt("uid");
			if (username != null) {
				extraType = 1;
				// Unlike getDataByUid, this path adds no footer when local rows already exist.
				userCheckinsDBHelper.loadAll(mapList, username);
				if (mapList.size() == 0) {
					this.refreshData();
				}
			} else if (uid != 0) {
				this.getDataByUid();
			} else {
				uid = currentUserDBHelper.getCurrentUid();
				this.getDataByUid();
			}

		} else {
			uid = currentUserDBHelper.getCurrentUid();
			this.getDataByUid();

		}

		// Each of the four map keys fills the view id at the same array index in every row.
		adapter = new UserAvatarAdapter(this, mapList,
				R.layout.usercheckinslist,
				new String[] { "user_usercheckins_avatar",
						"user_usercheckins_notice",
						"user_usercheckins_address",
						"user_usercheckins_create" }, new int[] {
						R.id.user_usercheckins_avatar,
						R.id.user_usercheckins_notice,
						R.id.user_usercheckins_address,
						R.id.user_usercheckins_create });

		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// 直接根据uid获取内容，如果没有内容则从网络获取。
	void getDataByUid() {
		userCheckinsDBHelper.loadAll(mapList, uid);
		if (mapList.size() == 0) {
			this.refreshData();
		} else {

			// The footer is added only when rows were found locally; the network path handles the
			// footer from the reply.
			super.addFooterViewByLocalData();
		}
	}

	@Override
	protected void clearData() {

		// The handler calls this before saving a non-empty first refresh page, so stored rows are
		// reset with both keys passed.
		userCheckinsDBHelper.refresh(username, uid);
	}

	// 根据页码等信息从服务器获取数据。
	@Override
	protected void refreshData() {
		super.refreshData();

		UserCheckinsHandler callbackHandler = new UserCheckinsHandler();
		UserCheckinsXMPPClient userCheckinsXMPPClient = new UserCheckinsXMPPClient(
				username, uid, pageStart, pageEnd, callbackHandler);
		// A false return ends the pull-to-refresh here, because handleMessage is not reached in
		// this case.
		if (!userCheckinsXMPPClient.handle(context)) {
			if (mapList.size() > 0) {
				// 如果没有网络，listView非空，提示用户没有网络
				Toast.makeText(this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			} else {
				// 如果没有网络，listView为空，listView提示没有网络
				emptyView.setText(getString(R.string.internet_error));
			}
			// 完成下拉刷新
			refreshComplete();
		}

	}

	/**
	 * xmppCallback may be called from any thread. It only packs the packet into a Bundle and posts
	 * it, so handleMessage touches views on the thread that created the handler.
	 */
	class UserCheckinsHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The same object is read as AndroidIQPacket for the success flag and, below, as
			// UserCheckinsListPacket for the list.
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				nextPage();
				UserCheckinsListPacket userCheckinsListPacket = (UserCheckinsListPacket) bundle
						.getSerializable("data");
				List<Notice> userCheckinsList = userCheckinsListPacket
						.getCheckinsList();
				// 返回内容非空情况下，如果是刷新操作清空全部再插入
				if (userCheckinsList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}
				for (int i = 0; i < userCheckinsList.size(); i++) {
					Notice userCheckins = userCheckinsList.get(i);
					if (extraType == 0) {
						userCheckinsDBHelper.save(userCheckins, uid);
					} else {
						userCheckinsDBHelper.save(userCheckins, username);
					}
				}
				// 判断是否到了最后通过判断返回列表长度是否等于分页长度，
				// 如果等于分页长度改变listView加载更多提示，如果不等于分页长度，listView提示没有更多内容。
				if (userCheckinsList.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}
				// The list is rebuilt from the database rather than appended to, so earlier pages
				// and the new rows appear in stored order.
				mapList.clear();
				if (extraType == 0) {
					userCheckinsDBHelper.loadAll(mapList, uid);
				} else {
					userCheckinsDBHelper.loadAll(mapList, username);
				}
				adapter.notifyDataSetChanged();
				emptyView.setText(getString(R.string.no_notice));
			} else {
				// 如果没有网络，listView非空，提示用户没有网络
				if (mapList.size() > 0) {
					Toast.makeText(UserCheckinsActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// 如果没有网络，listView为空，listView提示没有网络
					emptyView.setText(getString(R.string.internet_error));
				}
			}
			// 完成下拉刷新
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);

		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 设置头信息占一个位置listView所以position-1
		if (position - 1 < mapList.size()) {
			// A true result from isAddNull for latitude, longitude and address opens the address
			// screen; otherwise a "location missing" toast is shown.
			if (SystemUtil.isAddNull(mapList.get(position - 1).get("latitude"),
					mapList.get(position - 1).get("longitude"), mapList.get(
							position - 1).get("addressname"))) {
				Intent intent = new Intent();
				intent.setClass(this, AddressActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String addressname = SystemUtil.isStrNull(mapList.get(
						position - 1).get("addressname"));
				// A literal "null" string from isStrNull is passed as a real null extra.
				if (addressname.equals("null")) {
					addressname = null;
				}
				intent.putExtra("addressname", addressname);
				// Double.parseDouble throws NumberFormatException if isDoubleNull returns text
				// that is not numeric.
				intent.putExtra("latitude", Double.parseDouble(SystemUtil
						.isDoubleNull(mapList.get(position - 1).get("latitude"))));
				intent.putExtra("longitude", Double.parseDouble(SystemUtil
						.isDoubleNull(mapList.get(position - 1)
								.get("longitude"))));
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.location_null),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void finish() {
		// Empties the adapter's image cache and drops the base class's listView reference once the
		// activity is closing.
		super.finish();
		if (adapter != null) {
			adapter.cleanCache();
		}
		listView = null;
	}

	@Override
	protected void onPause() {
		// The cache is also cleared on every pause, so images reload after the activity resumes.
		super.onPause();
		if (adapter != null) {
			adapter.cleanCache();
		}
	}

}
