/*
 * Shows the stored conversation with one peer, sends typed text to that peer over the shared XMPP
 * connection and picks up the peer's chat messages while the page is in front. Sent messages are
 * saved to UserRosterChatDBHelper with "0" and received ones with "1". The list is always redrawn
 * by reloading every record for username into mapList. The packet listener is registered in
 * onResume and removed in onPause, so live messages are handled here only between those calls;
 * since it may run off the UI thread, it refreshes through chatHandler.
 */
package com.cyraria.andriod.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.UserRosterChatDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 和好友聊天：显示与 username 的聊天记录，发送聊天消息，并接收对方发来的消息
 */
public class UserRosterChatActivity extends BaseActivity {
	String username;
	TextView titleText;
	EditText chatEdit;
	ListView chatList;
	SimpleAdapter adapter;
	/**
	 * Rows for the list. The adapter keeps this exact list, so reload must refill it in place
	 * rather than replace it.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	UserRosterChatDBHelper userRosterChatDBHelper;
	NotificationManager mNM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.user_roster_chat));

		Bundle extras = getIntent().getExtras();
		String chatto = null;
		if (extras != null) {
			username = extras.getString("username");
			chatto = extras.getString("chatto");
		}
		titleText = (TextView) findViewById(R.id.title);
		// The title reads "chatto username" when a chatto extra is given, otherwise only the
		// username text.
		titleText.setText((chatto != null ? chatto + " " : "") + SystemUtil.isStrNull(username));

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 清除聊天通知
		mNM.cancel(0);

		userRosterChatDBHelper = new UserRosterChatDBHelper(getApplicationContext(),
				"userRosterChatDBHelper", null, DWConstants.SQLite_VERSION);

		chatList = (ListView) findViewById(R.id.chat_list);
		// Each row binds the "user_chat_msg" and "user_chat_sending" keys that loadAll fills in.
		adapter = new SimpleAdapter(this, mapList, R.layout.user_roster_chat_item,
				new String[] { "user_chat_msg", "user_chat_sending" },
				new int[] { R.id.user_chat_msg, R.id.user_chat_sending });
		chatList.setAdapter(adapter);

		chatEdit = (EditText) findViewById(R.id.chat_edit);
		Button sendBtn = (Button) findViewById(R.id.chat_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendChat();
			}
		});
	}

	/**
	 * 页面在前面时接收对方的消息，离开时由 MessageService 保存并通知
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up any messages stored while the page was away.
		reload();
		// Any failure while registering is only logged; the page then shows stored history but
		// gets no live updates.
		try {
			XMPPClient.connection.addPacketListener(chatListener, new PacketTypeFilter(Message.class));
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 发送聊天消息并保存为自己的记录
	 */
	private void sendChat() {
		String msg = SystemUtil.isStrNull(chatEdit.getText()).trim();
		// Blank or whitespace-only input only shows a hint; nothing is sent or stored.
		if ("".equals(msg)) {
			Toast.makeText(this, getString(R.string.text_input), Toast.LENGTH_SHORT).show();
			return;
		}
		Message userMsg = new Message();
		userMsg.setType(Message.Type.chat);
		userMsg.setFrom(currentUserDBHelper.getCurrentUserName());
		// The recipient address is the peer's username with a fixed domain appended.
		userMsg.setTo(username + "@chat.example");
		userMsg.setBody(msg);
		try {
			XMPPClient.connection.sendPacket(userMsg);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
			// Returning here keeps an unsent message out of the history and leaves the text in the
			// box for another try.
			return;
		}
		userRosterChatDBHelper.save(username, username, msg, "0");
		chatEdit.setText("");
		reload();
	}

	private void reload() {
		userRosterChatDBHelper.loadAll(mapList, username);
		adapter.notifyDataSetChanged();
	}

	/**
	 * It is created along with the activity on the UI thread, so reload runs there even when the
	 * listener is called from another thread.
	 */
	Handler chatHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			reload();
		}
	};

	/**
	 * 对方发来的聊天消息（不带扩展）。本页面在最前面时 MessageService 不保存，由本页面保存；
	 * 在主页标签中时 MessageService 已保存，只刷新
	 */
	PacketListener chatListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Message userMsg = (Message) packet;
			if (userMsg.getFrom() == null || userMsg.getBody() == null
					|| (userMsg.getExtensions() != null && userMsg.getExtensions().size() > 0)) {
				return;
			}
			// Only the part before "@" is compared, so "alice@host/phone" matches username
			// "alice"; messages from other peers are ignored here.
			if (userMsg.getFrom().split("@")[0].equals(username)) {
				if (getParent() == null) {
					userRosterChatDBHelper.save(username, username, userMsg.getBody(), "1");
				}
				chatHandler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		try {
			XMPPClient.connection.removePacketListener(chatListener);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
}
