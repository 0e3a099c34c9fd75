/*
 * Shows a user's medals in a grid backed by mapList. The list is filled from MedalsDBHelper for
 * uid, taken from the extras or else the current user. The server is asked only when the local
 * table returns nothing or the page was opened from a push message. The request has two steps.
 * UserMedalXMPPClient fetches the user's medals. Only if that list is non-empty does
 * UserMedalHandler start MedalXMPPClient, whose MedalHandler rewrites the local table and reloads
 * the grid. Each xmppCallback becomes a message: 0 means success and 1 means failure.
 * handleMessage owns the progress dialog and the toasts.
 */
package com.cyraria.andriod.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.MedalsDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.xmpp.MedalXMPPClient;
import com.cyraria.andriod.xmpp.UserMedalXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MedalListPacket;
import com.cyraria.andriod.xmpp.packet.UserMedalListPacket;
import com.cyraria.openfire.model.Medal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 用户的勋章：本地勋章表按 uid 读取；服务器先查用户的勋章，有勋章时再取勋章清单存入本地表
 */
public class MedalActivity extends BaseActivity {
	GridView medalGridview;
	WebPicAdapter adapter;
	Context context;
	TextView textTitle;
	ProgressDialog proDialog;
	/**
	 * The adapter's backing list is cleared and refilled in place and never replaced, so the
	 * adapter always sees current rows.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	// 用户的勋章
	MedalsDBHelper medalsDBHelper;

	private MessageServiceDBHelper messageServiceDBHelper;

	// 通知管理器
	NotificationManager mNM;

	int uid = 0;
	int pageStart = 0;
	/**
	 * Both requests send these same bounds; nothing in this class changes them.
	 */
	int pageEnd = 49;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();

		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutinflate = this.getLayoutInflater();
		// 加载头信息
		View topHead = layoutinflate.inflate(R.layout.header, null);
		// 加载勋章格子
		medalGridview = (GridView) layoutinflate.inflate(R.layout.gridview, null, false);
		myLayout.addView(topHead);
		myLayout.addView(medalGridview);
		setContentView(myLayout);

		// 显示页面标题
		textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(getString(R.string.my_medal));

		mNM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// 清除用户勋章通知
		mNM.cancel(3);

		boolean ismsg = false;
		// 从推送消息界面跳过来的时候
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("ismsg") != null) {
				ismsg = true;
			}
			// getInt yields 0 when "uid" is missing, which falls through to the current user
			// below.
			uid = extras.getInt("uid");
		}
		if (uid == 0) {
			uid = currentUserDBHelper.getCurrentUid();
		}
		adapter = new WebPicAdapter(MedalActivity.this, mapList,
				R.layout.mainpage_grid_item, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText }, null, R.drawable.default_medal);
		medalGridview.setAdapter(adapter);

		medalsDBHelper = new MedalsDBHelper(this.getApplicationContext(),
				"medalsDBHelper", null, DWConstants.SQLite_VERSION);
		// The local table is read before any network call, so cached medals appear immediately.
		medalsDBHelper.loadAll(mapList, uid);

		// 删除用户勋章类型（17）的推送消息
		messageServiceDBHelper = new MessageServiceDBHelper(
				this.getApplicationContext(), "MessageServiceDBHelper", null,
				DWConstants.SQLite_VERSION);
		messageServiceDBHelper.delete(currentUserDBHelper.getCurrentUserName(), "17");

		// An empty local result, or arriving from a push message, triggers a server request even
		// when cached medals exist.
		if (mapList.size() == 0 || ismsg) {
			refreshData();
		}
		adapter.notifyDataSetChanged();
	}

	protected void refreshData() {
		UserMedalXMPPClient client = new UserMedalXMPPClient(uid, pageStart,
				pageEnd, new UserMedalHandler());
		// If handle returns false, only a toast is shown. On success, a cancelable dialog opens on
		// the parent when embedded and stays until one of the handlers dismisses it.
		if (client.handle(context)) {
			proDialog = ProgressDialog.show(getParent() != null ? getParent() : this,
					null, getString(R.string.please_later), true, true);
		} else {
			Toast.makeText(MedalActivity.this, getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void dismissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	/**
	 * 用户勋章的回复：用户有勋章时取勋章清单
	 */
	class UserMedalHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				UserMedalListPacket userMedalListPacket = (UserMedalListPacket) msg
						.getData().getSerializable("userMedalList");
				// The dialog stays open while the second request runs. An empty user-medal list
				// stops here with a no-medal toast, so the medal list is fetched only when the
				// user has at least one medal.
				if (userMedalListPacket.getUsermedalList().size() > 0) {
					MedalXMPPClient client = new MedalXMPPClient(pageStart,
							pageEnd, new MedalHandler());
					if (!client.handle(context)) {
						dismissDialog();
						Toast.makeText(MedalActivity.this, getString(R.string.internet_error),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					dismissDialog();
					Toast.makeText(MedalActivity.this, getString(R.string.no_medal),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				dismissDialog();
				Toast.makeText(MedalActivity.this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Anything other than a successful UserMedalListPacket, including other packet types,
			// becomes message 1 and an internet-error toast.
			if (packet instanceof UserMedalListPacket && ((AndroidIQPacket) packet).isSucceed()) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// The packet travels in the Bundle as a Serializable; the cast requires the packet
				// type to implement Serializable.
				data.putSerializable("userMedalList", (Serializable) packet);
				msg.setData(data);
				msg.what = 0;
				sendMessage(msg);
			} else {
				sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 勋章清单的回复：存入本地表后重新读取
	 */
	class MedalHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first because this handler is the last step of the request chain, whether
			// it succeeded or failed.
			dismissDialog();
			if (msg.what == 0) {
				MedalListPacket medalListPacket = (MedalListPacket) msg.getData()
						.getSerializable("medalList");
				List<Medal> medalList = medalListPacket.getMedalList();
				if (medalList.size() > 0) {
					// The table is cleared only when the reply has medals, so an empty reply keeps
					// the old rows.
					medalsDBHelper.deleteTable();
				}
				for (int i = 0; i < medalList.size(); i++) {
					medalsDBHelper.save(medalList.get(i), uid);
				}
				mapList.clear();
				// The grid is rebuilt from the table rather than from the packet, so it shows
				// exactly what loadAll returns for uid.
				medalsDBHelper.loadAll(mapList, uid);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(MedalActivity.this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			if (packet instanceof MedalListPacket && ((AndroidIQPacket) packet).isSucceed()) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("medalList", (Serializable) packet);
				msg.setData(data);
				msg.what = 0;
				sendMessage(msg);
			} else {
				sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (adapter != null) {
			// After the normal finish, the adapter is asked to clean its cache; the null check
			// covers a finish that happens before the adapter exists.
			adapter.cleanCache();
		}
	}
}
