/*
 * Shows one user's manors as a list, with a local SQLite table as the source of the rows. onCreate
 * builds a header plus a pull-list layout, loads cached rows for the chosen uid, and asks the
 * server only when the cache is empty or the screen was opened from a push message. refreshData
 * sends an XMPP request whose reply reaches UserManorHandler.xmppCallback, which posts it to
 * handleMessage. handleMessage saves the page into the database and then rebuilds mapList from the
 * database, so rows are never added to mapList directly from the packet.
 */
package com.cyraria.andriod.activity;

import android.app.NotificationManager;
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

import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.UserManorsDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserManorXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserManorListPacket;
import com.cyraria.openfire.model.UserManor;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class UserManorActivity extends BaseListActivity {
	WebPicAdapter adapter;
	Context context;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;

	TextView textTitle;

	// 用户的庄园
	UserManorsDBHelper userManorsDBHelper;

	private MessageServiceDBHelper messageServiceDBHelper;

	// 通知管理器
	NotificationManager mNM;

	/**
	 * Zero means no user chosen yet; onCreate replaces it with the uid from the intent extras or,
	 * failing that, the logged-in user's uid.
	 */
	int uid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which Android requires; the inflated header view shows
		// the title instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();

		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);

		layoutinflate = this.getLayoutInflater();
		listlayout = this.getLayoutInflater();

		// 加载头信息
		View topHead = layoutinflate.inflate(R.layout.header, null);
		// 加载列表版布局
		View list = listlayout.inflate(R.layout.merchant_pull_listview, null);

		// 头信息加入myLayout
		myLayout.addView(topHead);
		// 列表加入myLayout
		myLayout.addView(list);
		// 设置myLayout为主显示布局页面
		setContentView(myLayout);

		// 显示页面标题
		textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(getString(R.string.my_user_manor));

		mNM = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// 清除用户庄园通知
		mNM.cancel(2);

		// Only the presence of a non-null "ismsg" extra matters; its value is never read.
		boolean ismsg = false;
		// 从推送消息界面跳过来的时候
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("ismsg") != null) {
				ismsg = true;
			}
			uid = extras.getInt("uid");
		}
		// getInt returns 0 when "uid" is missing, so a bare intent falls back to the current user.
		if (uid == 0) {
			uid = currentUserDBHelper.getCurrentUid();
		}
		adapter = new WebPicAdapter(UserManorActivity.this, mapList,
				R.layout.usermanorpage, new String[] { "manor_image",
						"addressname", "createdtime" }, new int[] {
						R.id.manor_image, R.id.addressName, R.id.createdTime },
				null);
		setListAdapter(adapter);

		userManorsDBHelper = new UserManorsDBHelper(this.getApplicationContext(),
				"manorsDBHelper", null, DWConstants.SQLite_VERSION);
		// Cached rows are loaded before any network call, so a populated cache shows at once.
		userManorsDBHelper.loadAll(mapList,uid);

		// 删除用户庄园类型（16）的推送消息
		messageServiceDBHelper = new MessageServiceDBHelper(
				this.getApplicationContext(), "MessageServiceDBHelper", null,
				DWConstants.SQLite_VERSION);
		messageServiceDBHelper.delete(currentUserDBHelper
				.getCurrentUserName(), "16");

		// With, say, 5 cached rows and no push extra, no request is sent and the footer is set up
		// from local data; coming from a push always refreshes.
		if (mapList.size() == 0 || ismsg) {
			refreshData();
		} else {
			super.addFooterViewByLocalData();
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		UserManorHandler callbackInterface = new UserManorHandler();
		UserManorXMPPClient client = new UserManorXMPPClient(
				uid, pageStart, pageEnd, callbackInterface);
		// handle returning false means the request did not go out; the error becomes a toast when
		// rows are visible, or the empty-view text when the list is empty, and refreshComplete
		// still ends the refresh state.
		if (!client.handle(context)) {
			if (mapList.size() > 0) {
				Toast.makeText(UserManorActivity.this,
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				emptyView.setText(getString(R.string.internet_error));
			}
			refreshComplete();
		}
	}

	@Override
	protected void clearData() {
		// Called by the handler on the first non-empty page of a refresh, just before that page is
		// saved.
		userManorsDBHelper.deleteTable();
	}

	/**
	 * Receives the XMPP reply and applies it to the database and list; xmppCallback posts here so
	 * the list work runs on the thread this handler was built on, the UI thread in refreshData.
	 */
	class UserManorHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Read first as the common AndroidIQPacket type to check success, then, under the same
			// "userManorList" key, cast to the concrete list packet.
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("userManorList");
			if (iqPacket.isSucceed()) {
				nextPage();
				UserManorListPacket userManorListPacket = (UserManorListPacket) bundle
						.getSerializable("userManorList");
				List<UserManor> userManorList = userManorListPacket
						.getUsermanorList();

				// The old cache is wiped only when a refresh returns rows, so a failed or empty
				// refresh keeps the previous list; clearing isRefresh makes later pages append.
				if (userManorList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}

				for (int i = 0; i < userManorList.size(); i++) {
					UserManor userManor = userManorList.get(i);
					userManorsDBHelper.save(userManor,uid);
				}

				// A full page means more may follow: with pageSize 10, 10 rows keep the pull-up
				// footer active and 7 rows end paging.
				if (userManorList.size() == pageSize) {
					// 还有数据，上拉还可以刷新
					footRefreshComplete();
				} else {
					noMoreData();
				}

				// Rebuilt from the database so the list holds both earlier pages and the new one,
				// in the order loadAll returns.
				mapList.clear();
				userManorsDBHelper.loadAll(mapList,uid);
				adapter.notifyDataSetChanged();

				// 当得不到记录的时候显示的text
				emptyView.setText(getString(R.string.no_manor));
			} else {
				if (mapList.size() > 0) {
					Toast.makeText(UserManorActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setText(getString(R.string.internet_error));
				}
			}
			// Runs for both success and failure, so the refresh indicator always stops once a
			// reply arrives.
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("userManorList", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position is one ahead of the mapList index, so row 1 reads mapList[0]; the
		// address screen opens only when SystemUtil.isAddNull accepts the latitude, longitude and
		// address name.
		if (SystemUtil.isAddNull(mapList.get(position - 1).get("latitude"),
				mapList.get(position - 1).get("longitude"),
				mapList.get(position - 1).get("addressname"))) {
			Intent intent = new Intent();
			intent.setClass(UserManorActivity.this, AddressActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("addressname", SystemUtil
					.isStrNull(mapList.get(position - 1).get("addressname")));
			// isDoubleNull normalises the raw value before parseDouble.
			intent.putExtra("latitude", Double.parseDouble(SystemUtil
					.isDoubleNull(mapList.get(position - 1).get("latitude"))));
			intent.putExtra("longitude", Double.parseDouble(SystemUtil
					.isDoubleNull(mapList.get(position - 1).get("longitude"))));
			intent.putExtra("location", SystemUtil
					.isStrNull(mapList.get(position - 1).get("location")));
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Frees cached images and drops the inherited list view reference when the screen closes.
		if (adapter != null) {
			adapter.cleanCache();
		}
		this.listView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The image cache is also dropped on every pause, so images are fetched again when the
		// screen returns.
		if (adapter != null) {
			adapter.cleanCache();
		}
	}
}
