/*
 * Takes an external account and password, fetches that account's contacts, and invites one of
 * them. The search builds an ExtFriendsHandler, which shows the progress dialog and fills mapList
 * with "name" and "mail" rows. Tapping a row asks for confirmation and sends the invitation with
 * an InviteHandler, which shows the dialog again and reports the outcome. getTitleId,
 * searchFriends and inviteFriend are the points a subclass overrides to target another service.
 */
package com.cyraria.andriod.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.ActivityHeader;
import com.cyraria.andriod.activity.BaseActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserExtFriendsXMPPClient;
import com.cyraria.andriod.xmpp.UserExtInviteXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserExtFriendsListPacket;
import com.cyraria.openfire.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 查找MSN好友：用自己的MSN帐号取得MSN好友列表，点选后发送邀请
 */
public class SearchMSNFriendActivity extends BaseActivity {

	TextView testtitle;
	EditText accountEdit;
	EditText passwordEdit;
	ListView friendList;
	SimpleAdapter adapter;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	private ProgressDialog proDialog;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.search_ext_friend));
		context = this.getApplicationContext();
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(getTitleId());

		accountEdit = (EditText) findViewById(R.id.ext_account);
		passwordEdit = (EditText) findViewById(R.id.ext_password);
		friendList = (ListView) findViewById(R.id.ext_friend_list);
		adapter = new SimpleAdapter(this, mapList, R.layout.search_friend_item,
				new String[] { "name", "mail" },
				new int[] { R.id.friend_item_name, R.id.friend_item_account });
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				inviteDialog(SystemUtil.isStrNull(mapList.get(position).get("mail")));
			}
		});

		Button searchBtn = (Button) findViewById(R.id.ext_search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = SystemUtil.isStrNull(accountEdit.getText()).trim();
				// Only the account is checked here; the password is first read when an invitation
				// is sent.
				if ("".equals(account)) {
					Toast.makeText(SearchMSNFriendActivity.this,
							getString(R.string.username_and_pwd_required), Toast.LENGTH_SHORT).show();
					return;
				}
				// The handler is built before searchFriends runs, so proDialog is already shown
				// and set when a false return has to close it.
				if (!searchFriends(currentUserDBHelper.getCurrentUid(), account, new ExtFriendsHandler())) {
					proDialog.dismiss();
					Toast.makeText(SearchMSNFriendActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected int getTitleId() {
		return R.string.search_msn_friend;
	}

	/**
	 * 取得MSN好友列表
	 */
	protected boolean searchFriends(int uid, String account, XMPPCallbackInterface callback) {
		// The current uid and the entered account go to the server together with the network name
		// "msn".
		UserExtFriendsXMPPClient client = new UserExtFriendsXMPPClient(uid, account, "msn", 0, 19, callback);
		return client.handle(context);
	}

	/**
	 * 向好友的MSN发送邀请
	 */
	protected boolean inviteFriend(String toUser, String account, String password, XMPPCallbackInterface callback) {
		UserExtInviteXMPPClient client = new UserExtInviteXMPPClient(toUser, account, "", password,
				getString(R.string.tell_friend_message), callback);
		return client.handle(context);
	}

	private void inviteDialog(final String toUser) {
		new AlertDialog.Builder(getParent() != null ? getParent() : this)
				.setTitle(getString(R.string.search_invite_q))
				.setMessage(toUser)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Account and password are read from the fields at confirmation time, so
						// edits made after the search apply. The account is trimmed; the password
						// is not.
						if (!inviteFriend(toUser, SystemUtil.isStrNull(accountEdit.getText()).trim(),
								SystemUtil.isStrNull(passwordEdit.getText()), new InviteHandler())) {
							proDialog.dismiss();
							Toast.makeText(SearchMSNFriendActivity.this,
									getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	private ProgressDialog showProgress() {
		return proDialog = FriendsListHandler.progressDialog(this, proDialog);
	}

	class ExtFriendsHandler extends FriendsListHandler {

		public ExtFriendsHandler() {
			// "mail" is both the account key here and the column that the adapter and the tap
			// handler read.
			super(SearchMSNFriendActivity.this, showProgress(), mapList, adapter, "mail");
		}

		protected List<User> users(Packet packet) {
			// Only a successful UserExtFriendsListPacket gives a list; anything else becomes
			// message 1 and a network error hint.
			return packet instanceof UserExtFriendsListPacket && ((AndroidIQPacket) packet).isSucceed()
					? ((UserExtFriendsListPacket) packet).getUserExtList() : null;
		}

		protected String account(User user) {
			return user.getMail();
		}
	}

	class InviteHandler extends Handler implements XMPPCallbackInterface {

		public InviteHandler() {
			// Shows the dialog at construction, before inviteFriend sends anything, so a failed
			// send can dismiss it right away.
			showProgress();
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			proDialog.dismiss();
			// Runs on the UI thread, because the handler was created in a dialog click listener
			// there, so the toasts can be shown directly.
			if (msg.what == 0) {
				Toast.makeText(SearchMSNFriendActivity.this,
						getString(R.string.search_invite_ok), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchMSNFriendActivity.this,
						getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
			}
		}

		public void xmppCallback(Packet packet) {
			// Success needs no error on the packet and, for an AndroidIQPacket, its own success
			// flag; other packets without an error count as success.
			if (packet.getError() == null
					&& (!(packet instanceof AndroidIQPacket) || ((AndroidIQPacket) packet).isSucceed())) {
				this.sendEmptyMessage(0);
			} else {
				this.sendEmptyMessage(1);
			}
		}
	}
}
