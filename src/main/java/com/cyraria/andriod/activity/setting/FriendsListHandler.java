/*
 * Base handler for friend-search results. An XMPP client calls xmppCallback with the reply, which
 * is checked with the subclass's users method and forwarded to the handler's thread as message 0
 * carrying the packet, or as message 1. handleMessage then closes the progress dialog and rebuilds
 * the shared mapList with a "name" key and the subclass's account key, so those keys must match
 * the adapter's columns. Subclasses supply users and account and pass the dialog from
 * progressDialog to the constructor.
 */
package com.cyraria.andriod.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 查找好友的结果：返回的用户放进页面的列表（名字和帐号），没有结果时提示
 */
abstract class FriendsListHandler extends Handler implements XMPPCallbackInterface {

	private final Activity activity;
	private final ProgressDialog proDialog;
	private final List<WeakHashMap<String, Object>> mapList;
	private final SimpleAdapter adapter;
	private final String accountKey;

	FriendsListHandler(Activity activity, ProgressDialog proDialog, List<WeakHashMap<String, Object>> mapList,
			SimpleAdapter adapter, String accountKey) {
		this.activity = activity;
		this.proDialog = proDialog;
		this.mapList = mapList;
		this.adapter = adapter;
		this.accountKey = accountKey;
	}

	/** 显示页面的等待框（没有时建在最外层的页面上），返回它 */
	static ProgressDialog progressDialog(Activity activity, ProgressDialog proDialog) {
		// The first call creates the dialog, on the parent's window when the page is hosted in
		// another activity; it is indeterminate and can be cancelled. Later calls reuse it and
		// only show it again if it is hidden.
		if (proDialog == null) {
			return ProgressDialog.show(activity.getParent() != null ? activity.getParent() : activity,
					null, activity.getString(R.string.please_later), true, true);
		}
		if (!proDialog.isShowing()) {
			proDialog.show();
		}
		return proDialog;
	}

	/** 成功的列表回包里的用户，其他回包为 null */
	protected abstract List<User> users(Packet packet);

	/** 列表里显示的帐号 */
	protected abstract String account(User user);

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The dialog is closed on every reply, so it must be non-null when the handler is built.
		proDialog.dismiss();
		if (msg.what == 0) {
			// users is applied again to the packet carried in the bundle to get the list back.
			List<User> userList = users((Packet) msg.getData().getSerializable("data"));
			mapList.clear();
			for (User user : userList) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("name", SystemUtil.isStrNull(user.getName()));
				map.put(accountKey, SystemUtil.isStrNull(account(user)));
				mapList.add(map);
			}
			adapter.notifyDataSetChanged();
			// An empty result still clears the old rows before the hint appears.
			if (userList.size() == 0) {
				Toast.makeText(activity, activity.getString(R.string.search_friend_none), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void xmppCallback(Packet packet) {
		if (users(packet) != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			msg.what = 0;
			this.sendMessage(msg);
		} else {
			this.sendEmptyMessage(1);
		}
	}
}
