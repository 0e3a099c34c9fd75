/*
 * Searches users by keyword and sends a friend request to a chosen one. A search builds a
 * SearchHandler, whose constructor shows the shared progress dialog, and hands it to
 * UserFriendsSearchXMPPClient. The reply fills mapList with "name" and "username" through
 * FriendsListHandler. Tapping a row asks for confirmation, then sends the request through
 * AddUserFriendsXMPPClient.
 */
package com.cyraria.andriod.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.cyraria.andriod.activity.handler.AddUserFriendsHandler;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.AddUserFriendsXMPPClient;
import com.cyraria.andriod.xmpp.UserFriendsSearchXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserFriendsListPacket;
import com.cyraria.openfire.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 按帐号查找好友：关键字搜索用户，点选后发送加好友请求
 */
public class SearchAccountAddFriendActivity extends BaseActivity {

	TextView testtitle;
	EditText keywordEdit;
	ListView friendList;
	SimpleAdapter adapter;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	private ProgressDialog proDialog;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.search_account_friend));
		// The application context is what the XMPP clients receive.
		context = this.getApplicationContext();
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.add_friends);

		keywordEdit = (EditText) findViewById(R.id.search_keyword);
		friendList = (ListView) findViewById(R.id.search_friend_list);
		// The "username" column must match the account key that SearchHandler passes, because it
		// is also what a tapped row reads.
		adapter = new SimpleAdapter(this, mapList, R.layout.search_friend_item,
				new String[] { "name", "username" },
				new int[] { R.id.friend_item_name, R.id.friend_item_account });
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The account shown in the tapped row is the one the request names.
				addFriendDialog(SystemUtil.isStrNull(mapList.get(position).get("username")));
			}
		});

		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = SystemUtil.isStrNull(keywordEdit.getText()).trim();
				// A blank keyword shows a hint and sends nothing.
				if ("".equals(keyword)) {
					Toast.makeText(SearchAccountAddFriendActivity.this,
							getString(R.string.search_friend_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				// Building SearchHandler runs showProgress while its super arguments are
				// evaluated. proDialog is therefore set before handle is called, and can be closed
				// below if handle returns false.
				UserFriendsSearchXMPPClient client = new UserFriendsSearchXMPPClient(
						keyword, 0, 19, new SearchHandler());
				if (!client.handle(context)) {
					proDialog.dismiss();
					Toast.makeText(SearchAccountAddFriendActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 确认后发送加好友请求
	 */
	private void addFriendDialog(final String addUserName) {
		// Using the parent, when there is one, attaches the dialog to the top window.
		new AlertDialog.Builder(getParent() != null ? getParent() : this)
				.setTitle(getString(R.string.add_friends))
				.setMessage(getString(R.string.search_friend_add_q) + addUserName)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AddUserFriendsXMPPClient client = new AddUserFriendsXMPPClient(
								addUserName, new AddUserFriendsHandler());
						// The "sent" hint appears once handle accepts the request, not when the
						// other side answers.
						if (client.handle(context)) {
							Toast.makeText(SearchAccountAddFriendActivity.this,
									getString(R.string.search_friend_add_sent), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchAccountAddFriendActivity.this,
									getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	private ProgressDialog showProgress() {
		// Reuses one dialog across searches and keeps the field pointing at it.
		return proDialog = FriendsListHandler.progressDialog(this, proDialog);
	}

	class SearchHandler extends FriendsListHandler {

		public SearchHandler() {
			super(SearchAccountAddFriendActivity.this, showProgress(), mapList, adapter, "username");
		}

		protected List<User> users(Packet packet) {
			// Only a successful UserFriendsListPacket yields a list; any other reply gives null,
			// which FriendsListHandler reports as a network error.
			return packet instanceof UserFriendsListPacket && ((AndroidIQPacket) packet).isSucceed()
					? ((UserFriendsListPacket) packet).getUserList() : null;
		}

		protected String account(User user) {
			return user.getUsername();
		}
	}
}
