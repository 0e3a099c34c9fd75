/*
 * Shows a friend roster, either the signed-in user's or another user's named by the "username"
 * extra, and lets the user act on those friends over XMPP. The list is backed by mapList: it is
 * first filled from the UserRostersDBHelper cache, then refreshData requests the roster from the
 * server. UserRostersHandler rewrites the cache from the reply and reloads mapList in place for
 * the adapter. With a "type" extra the screen acts as a recipient picker: a tap asks for
 * confirmation, fetches the friend's profile, then sends a coupon or recommendation through a
 * result handler chosen by type. Otherwise a tap opens chat, or, while the static
 * UserRostersTabBarActivity.ISEDIT is on, opens delete or accept/reject dialogs. Each XMPP
 * callback posts its packet to a Handler, so handleMessage runs on the thread that created that
 * handler.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FriendRecommendDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.RosterDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPayDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserRostersDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.andriod.xmpp.DeleteUserFriendsXMPPClient;
import com.cyraria.andriod.xmpp.OperationFriendsXMPPClient;
import com.cyraria.andriod.xmpp.UserProfileXMPPClient;
import com.cyraria.andriod.xmpp.UserRecommendXMPPClient;
import com.cyraria.andriod.xmpp.UserRosterXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.andriod.xmpp.packet.UserRosterListPacket;
import com.cyraria.andriod.xmpp.packet.VCardPacket;
import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 好友列表
 */
public class UserRostersActivity extends PayDiscountBaseListActivity {
	/**
	 * Rows shown by the adapter, keyed by "user_roster_name", "isapply" and the adapter's bound
	 * keys. The adapter holds this same list, so it is cleared and refilled in place and never
	 * replaced.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	String roster;
	RosterDBHelper rosterDBHelper;
	UserRostersDBHelper userRostersDBHelper;
	/** 用户操作Dialog */
	CharSequence[] items = new CharSequence[2];
	/** 申请操作Dialog */
	CharSequence[] isapplyItems = new CharSequence[2];
	NotificationManager mNM;
	String isprise;
	UserAvatarAdapter adapter;
	/**
	 * Id of the coupon being sent. It goes to UserRecommendXMPPClient and, after a successful
	 * send, selects which local coupon records are removed.
	 */
	String upid;
	/**
	 * Code that selects the send path in picker mode ("2", "7", "8" or another non-empty value).
	 * sendXMPPClientMessage parses it with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException there.
	 */
	String type;
	String ismsg;
	String mcid;
	String udid;
	String uvid;
	String groupActivity;
	/**
	 * Serves two roles. It is the owner of the roster shown when extraType is 1, and in picker
	 * mode onListItemClick overwrites it with the tapped friend's name for the profile lookup.
	 */
	String username;
	String userUid;
	/**
	 * Passed unchanged as the phone argument of UserRecommendXMPPClient.
	 */
	String phone = "";
	/** 区分是自己还是别人的好友标识 */
	int extraType;
	/**
	 * The "type" extra, read before the adapter is built because the adapter constructor takes it.
	 * When non-null it marks picker mode.
	 */
	String ty;
	Context context;
	/**
	 * Opened by the confirm button in showDailogMessage and dismissed by whichever send-result
	 * handler answers.
	 */
	ProgressDialog proDialog;
	ShareHandler shareHandler;
	private MessageServiceDBHelper messageServiceDBHelper;
	/**
	 * Recipient profile, set by GetUserUidHandler just before sendXMPPClientMessage reads its uid.
	 */
	User sendUser;
	String oid;
	String ouid;
	int uid;
	User user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before init calls setContentView, because window features cannot be requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Application context used for the XMPP handle calls, which keeps them from holding this
		// activity.
		context = getApplicationContext();
		init();
		items[0] = getString(R.string.delete_friend);
		items[1] = getString(R.string.talking);
		isapplyItems[0] = getString(R.string.accept);
		isapplyItems[1] = getString(R.string.reject);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(9);
		userRostersDBHelper = new UserRostersDBHelper(getApplicationContext(), "userRostersDBHelper", null, DWConstants.SQLite_VERSION);
		rosterDBHelper = new RosterDBHelper(this, "rosterDBHelper", null, DWConstants.SQLite_VERSION);
		messageServiceDBHelper = new MessageServiceDBHelper(getApplicationContext(), "MessageServiceDBHelper", null, DWConstants.SQLite_VERSION);
		// init has already created currentUserDBHelper, which this call needs. It removes the
		// current user's MessageServiceDBHelper rows stored under the key "14".
		messageServiceDBHelper.delete(currentUserDBHelper.getCurrentUserName(), "14");
		
		LinearLayout layouttitle = (LinearLayout) findViewById(R.id.LinearLayout01);
		
		Bundle extras = getIntent().getExtras();
		ty = null;
		if (extras != null) {
			ty = extras.getString("type");
			// In picker mode the shared edit toggle is hidden and switched off, so a tap always
			// picks a recipient instead of deleting.
			if (ty != null) {
				UserRostersTabBarActivity.TOPEDIT.setVisibility(View.GONE);
				UserRostersTabBarActivity.ISEDIT = false;
			}
		}


		// Binds the three map keys to the three row views in the same order, so both arrays must
		// stay aligned.
		adapter = new UserAvatarAdapter(this, mapList, R.layout.userroster,
				new String[] { "user_roster_avatar", "user_roster_name", "user_roster_nikename" }, new int[] {
						R.id.user_roster_avatar, R.id.user_roster_name, R.id.user_roster_nikename },
						rosterDeleteClick,ty);
		setListAdapter(adapter);
		if (extras != null) {
			ismsg = extras.getString("ismsg");
			mcid = extras.getString("mcid");
			udid = extras.getString("udid");
			uvid = extras.getString("uvid");
			username = extras.getString("username");
			userUid = extras.getString("uid");
			isprise = extras.getString("isprise");
			upid = extras.getString("upid");
			type = extras.getString("type");
			groupActivity = extras.getString("groupActivity");

			// A non-empty username switches to another user's roster (extraType 1) and loads that
			// user's cache. If extras exist but carry no username, nothing is loaded here, and the
			// list stays empty until refreshData answers.
			if (username != null && !username.equals("")) {
				extraType = 1;
				userRostersDBHelper.loadAll(mapList, username);
			}
		} else {
			userRostersDBHelper.loadAll(mapList, currentUserDBHelper.getCurrentUid());
		}
		// When opened with "ismsg", edit mode is forced on and the title bar is shown. Otherwise
		// TOPEDIT toggles edit mode each time it is clicked.
		if (ismsg != null) {
			mNM.cancel(5);
			UserRostersTabBarActivity.ISEDIT = true;
			layouttitle.setVisibility(View.VISIBLE);
		} else if (UserRostersTabBarActivity.TOPEDIT != null) {
			UserRostersTabBarActivity.TOPEDIT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Flips the shared flag and the button label together. notifyDataSetChanged
					// then redraws the rows, so the adapter can reflect the new mode.
					if (UserRostersTabBarActivity.ISEDIT) {
						UserRostersTabBarActivity.ISEDIT = false;
						UserRostersTabBarActivity.TOPEDIT.setText(getString(R.string.friend_delete1));
					} else {
						UserRostersTabBarActivity.ISEDIT = true;
						UserRostersTabBarActivity.TOPEDIT.setText(getString(R.string.friend_delete2));
					}
					adapter.notifyDataSetChanged();
				}
			});
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.sharelayout);
		layout.setBackgroundDrawable(null);
		// Runs after the cache load, so cached rows are shown first and then replaced when the
		// server reply is handled.
		refreshData();
		adapter.notifyDataSetChanged();
	}
	@Override
	void init(){
		// Created here and not in onCreate because onCreate uses currentUserDBHelper right after
		// init returns.
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		setContentView(R.layout.userroster_pull_to_refresh);
		// Inclusive page size: for example, pageStart 0 and pageEnd 19 give 20.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		listView = (PullToRefreshListView) getListView();
		// The empty view covers the content and is the list's empty view. Its text ("loading", "no
		// friend" or "network error") shows whenever mapList is empty.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setDivider(null);
		// A pull from the top calls the inherited refresh(); a pull from the footer calls
		// refreshData() directly.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
	}
	
	// 如果是推荐或送券的选中列表中的用户,删除自己在订阅券表中的打折券
	public void deleteFriend() {
		// Runs only when FriendRecommendDBHelper holds at least one record for upid and the
		// current uid. It asks the server to delete that recommendation by the oid from
		// loadoid(upid), and removes the local row only if handle returns true; otherwise it shows
		// a failure toast. The success paths of PriseHandler, SendResResult and UserGingHandler
		// call it.
		FriendRecommendDBHelper friendRecommendDBHelper = new FriendRecommendDBHelper(getApplicationContext(), "friendrecommendDBHelper", null, DWConstants.SQLite_VERSION);
		// 当自己好友处有时,删除自己好友处此条打折券
		if (friendRecommendDBHelper.loadoid(upid, currentUserDBHelper.getCurrentUid()) >= 1) {
			DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(friendRecommendDBHelper.loadoid(upid), "DeleteRecommend", null);
			if (merchantXMPPC.handle(context)) {
				friendRecommendDBHelper.delById(Integer.toString(friendRecommendDBHelper.loadoid(upid)));
			} else {
				Toast.makeText(context, getString(R.string.classify_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 刷新数据
	 * 
	 * @param username
	 */
	private void refreshData(String username) {
		// Fetches the roster of the given user name. If handle returns false, the error goes to
		// the empty view when the list is empty, or to a toast when rows are already shown.
		// refreshComplete is then called so the pull indicator does not stay active.
		super.refreshData();
		UserRostersHandler callbackHandler = new UserRostersHandler();
		UserRosterXMPPClient userRosterXMPPClient = new UserRosterXMPPClient(username, callbackHandler);
		if (!userRosterXMPPClient.handle(context)) {
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}

			refreshComplete();
		}
	}
	@Override
	protected void clearData() {
		// Clears cached rows only for the roster this screen shows: the current uid for extraType
		// 0, otherwise username. UserRostersHandler calls it before saving a fresh, non-empty
		// reply.
		if (extraType == 0) {
			userRostersDBHelper.refresh(currentUserDBHelper.getCurrentUid());
		} else {
			userRostersDBHelper.refresh(username);
		}
	}
	@Override
	protected void refreshData() {
		super.refreshData();
		// extraType 0 loads the signed-in user's roster; extraType 1 loads the roster of username.
		if (extraType == 0) {
			refreshUserData();
		} else {
			refreshData(username);
		}
	}
	/**
	 * 刷新用户数据
	 */
	private void refreshUserData() {
		// 默认值为自己的UID
		UserRostersHandler callbackHandler = new UserRostersHandler();
		// Same flow as refreshData(String), but keyed by the current uid instead of a user name.
		UserRosterXMPPClient userRosterXMPPClient = new UserRosterXMPPClient(currentUserDBHelper.getCurrentUid(),
				callbackHandler);
		if (!userRosterXMPPClient.handle(context)) {
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}

			refreshComplete();
		}
	}

	private void showDailogMessage(String title, String message, final String protitle, final String promsg) {
		// Built on getParent(), the hosting activity. Confirm opens a cancelable progress dialog
		// and starts the profile lookup; the send-result handler dismisses that progress dialog
		// later.
		new AlertDialog.Builder(getParent()).setTitle(title).setMessage(
				message).setPositiveButton(
				getString(R.string.confirm), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						proDialog = ProgressDialog.show(getParent(), protitle, promsg, true, true);
						sendUserProfileXMPPClientMessage();
						dialog.dismiss();
					}

				}).setNegativeButton(
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}
	private void sendUserProfileXMPPClientMessage() {
		GetUserUidHandler getUserUidHandler = new GetUserUidHandler();
		// Looks up the tapped friend's profile. GetUserUidHandler continues the chain by choosing
		// the send handler.
		UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(username,getUserUidHandler);
		if (!userProfileXMPPClient.handle(context)) {
			Toast.makeText(this,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}
	private void sendXMPPClientMessage(XMPPCallbackInterface callBackHandler){
		// Requires sendUser to be set, which GetUserUidHandler does just before calling this. It
		// sends the current uid, phone, upid, the recipient uid and type as an int;
		// callBackHandler receives the server's answer.
		UserRecommendXMPPClient userRecommendXMPPClient = new UserRecommendXMPPClient(currentUserDBHelper.getCurrentUid(),
				phone, upid, SystemUtil.isStrNull(sendUser.getUid()), Integer.parseInt(type), callBackHandler);
		if (!userRecommendXMPPClient.handle(context)) {
			Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Picker mode. The tapped name is stored in username, and picking yourself is refused with
		// a toast.
		if (type != null) {
			// mapList is read at position - 1, so list position 1 maps to mapList entry 0.
			username = SystemUtil.isStrNull(mapList.get(position - 1).get("user_roster_name"));
			if (!currentUserDBHelper.getCurrentUserName().equals(SystemUtil.isStrNull(username))) {
				// Types "2", "8" and "7" use the deliver wording; any other type uses the
				// recommend wording. Both lead to the same profile-then-send flow.
				if (type.equals("2")|| type.equals("8")||type.equals("7")){
					showDailogMessage(
							getString(R.string.discount_deliver), getString(R.string.discount_deliver_friend) + username + "?",
							getString(R.string.sending),
							getString(R.string.please_later));
				}else{
					showDailogMessage(getString(R.string.discount_recommend), getString(R.string.discount_recommend_friend) + username
							+ "?", getString(R.string.recommending),
							getString(R.string.please_later));
				}

			} else {
				Toast.makeText(this, getString(R.string.recommend_error), Toast.LENGTH_SHORT).show();
			}

		} else {
			// In edit mode, isapply "1" opens the delete dialog and "0" opens the accept/reject
			// dialog; a null or other value does nothing. The return keeps either case from
			// opening chat.
			if (UserRostersTabBarActivity.ISEDIT) {
				SystemUtil.isIntNull(v.getTag().toString());
				// 修改列表内容,校验是否可操作
				String isapply = null;
				if (mapList.get(position - 1).get("isapply") != null) {
					isapply = SystemUtil.isStrNull(mapList.get(position - 1).get("isapply"));
				}
				if (isapply != null && isapply.equals("1")) {
					String title = "删除好友";
					deleteAlertDialog(position - 1, title, isapply);
				} else if (isapply != null && isapply.equals("0")) {
					String title = "确认添加好友";
					comfirmAlertDialog(position - 1, title, isapply);
				}
				return;
			} else {
				// Normal mode: opens chat with the tapped friend's name.
				roster = SystemUtil.isStrNull(mapList.get(position - 1).get("user_roster_name"));
				Intent intent = new Intent();
				intent.setClass(UserRostersActivity.this, UserRosterChatActivity.class);
				intent.putExtra("username", roster);
				intent.putExtra("chatto","正在和好友");
				startActivity(intent);
			}
		}
	}
	private void deleteAlertDialog(final int position, String title, final String isapply) {
		StringBuilder sb = new StringBuilder();

		Context dialogContext = null;
		// A screen opened from a message ("ismsg") uses this activity for the dialog; otherwise it
		// uses the hosting parent, as showDailogMessage does.
		if (ismsg != null) {
			dialogContext = this;
		} else {
			dialogContext = getParent();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(title);
		String btntext = "";
		// The caller passes only "1", so the positive button always gets its label here.
		if (isapply != null && isapply.equals("1")) {
			btntext = getString(R.string.positive_button).toString();
		}
		builder.setPositiveButton(btntext, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The name is read from mapList when the button is clicked, using the index
				// already converted by the caller, and stored in roster for DeleteRosterHandler.
				roster = SystemUtil.isStrNull(mapList.get(position).get("user_roster_name"));
				if (isapply != null && isapply.equals("1")) {
					DeleteRosterHandler deleteRosterHandler = new DeleteRosterHandler();
					DeleteUserFriendsXMPPClient duf = new DeleteUserFriendsXMPPClient(roster,deleteRosterHandler);
					if (!duf.handle(context)) {
						Toast.makeText(UserRostersActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.negative_button).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void comfirmAlertDialog(final int position, String title, final String isapply) {
		StringBuilder sb = new StringBuilder();
		Context dialogContext = null;
		if (ismsg != null) {
			dialogContext = this;
		} else {
			dialogContext = getParent();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(title);
		String btntext = "";
		if (isapply != null && isapply.equals("0")) {
			btntext = getString(R.string.common_dialog_confirm).toString();
		}
		builder.setPositiveButton(btntext, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Accepts the request by sending "subscribed", then removes the local row and
				// refreshes right away, without waiting for the server. OperationRosterHandler
				// does the same delete and refresh again on success.
				roster = SystemUtil.isStrNull(mapList.get(position).get("user_roster_name"));
				if (isapply != null && isapply.equals("0")) {
					OperationRosterHandler operationRosterHandler = new OperationRosterHandler();
					OperationFriendsXMPPClient operationFriendsXMPPClient = new OperationFriendsXMPPClient(roster, operationRosterHandler,
							"subscribed");
					if (!operationFriendsXMPPClient.handle(context)) {
						Toast.makeText(UserRostersActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
					}
					userRostersDBHelper.deleteRoster(roster);
					refreshData();
				}
				dialog.dismiss();
			}
		});
		builder.setNeutralButton("拒绝", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rejects the request by sending "unsubscribe" and removing the local row, then
				// also asks the server to delete the friend. DeleteRosterHandler refreshes the
				// list on success.
				roster = SystemUtil.isStrNull(mapList.get(position).get("user_roster_name"));
				if (isapply != null && isapply.equals("0")) {
					OperationRosterHandler operationRosterHandler = new OperationRosterHandler();
					OperationFriendsXMPPClient operationFriendsXMPPClient = new OperationFriendsXMPPClient(roster,
							operationRosterHandler, "unsubscribe");
					if (!operationFriendsXMPPClient.handle(context)) {
						Toast.makeText(UserRostersActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
								.show();
					}
					userRostersDBHelper.deleteRoster(roster);
					DeleteRosterHandler deleteRosterHandler = new DeleteRosterHandler();
					DeleteUserFriendsXMPPClient deleteDuf = new DeleteUserFriendsXMPPClient(
							roster, deleteRosterHandler);
					if (!deleteDuf.handle(context)) {
						Toast.makeText(UserRostersActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
								.show();
					}

				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.negative_button).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Handed to the adapter in onCreate. Its body only converts the clicked view's tag with
	 * SystemUtil.isIntNull.
	 */
	View.OnClickListener rosterDeleteClick = new View.OnClickListener() {
		public void onClick(View v) {
			SystemUtil.isIntNull(v.getTag().toString());
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// userRostersDBHelper is set only in onCreate, so this check skips the reload if onCreate
		// did not get that far.
		if (userRostersDBHelper != null) {
			// Resuming forces a full reload of the roster this screen was opened for.
			isRefresh = true;
			refreshData();
			adapter.notifyDataSetChanged();
		}

		// Re-applied on every resume because TOPEDIT and ISEDIT are static on
		// UserRostersTabBarActivity, not owned by this screen.
		if (ty != null) {
			UserRostersTabBarActivity.TOPEDIT.setVisibility(View.GONE);
			UserRostersTabBarActivity.ISEDIT = false;
		} else {
			if (UserRostersTabBarActivity.ISEDIT && UserRostersTabBarActivity.TOPEDIT != null) {
				UserRostersTabBarActivity.TOPEDIT.setText(getString(R.string.friend_delete2));
			}
		}
	}
	@Override
	public void finish() {
		// Releases the adapter's cache and drops the list reference once the activity is
		// finishing.
		super.finish();
		if (adapter != null) {
			adapter.cleanCache();
		}
		listView = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The adapter cache is also cleared on every pause. onResume reloads the data, so nothing
		// shown depends on the cache surviving.
		if (adapter != null) {
			adapter.cleanCache();
		}
	}
	/**
	 * 获取好友列表的Handler
	 */
	class UserRostersHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Receives the packet posted by xmppCallback under "data". It reads it first as
		 * AndroidIQPacket for the success flag, then as UserRosterListPacket for the friends.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				UserRosterListPacket mapListPacket = (UserRosterListPacket) bundle.getSerializable("data");
				List<User> rosterList = mapListPacket.getRosterList();

				// Old rows are cleared only once per forced refresh, and only when the reply has
				// friends. An empty reply leaves isRefresh set and keeps the old rows.
				if (rosterList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}
				// Every returned user is saved under the owner key (username for extraType 1,
				// otherwise the current uid) with flag "1". mapList is then refilled from the
				// cache, so the list always shows what the database holds.
				userRostersDBHelper.deletetable();
				for (int i = 0; i < rosterList.size(); i++) {
					user = rosterList.get(i);
					if (extraType == 1) {
						userRostersDBHelper.save(user, username, "1");
					} else {
						userRostersDBHelper.save(user, currentUserDBHelper.getCurrentUid(), "1");
					}
				}

				mapList.clear();
				if (extraType == 1) {
					userRostersDBHelper.loadAll(mapList, username);
				} else {
					userRostersDBHelper.loadAll(mapList, currentUserDBHelper.getCurrentUid());
				}

				adapter.notifyDataSetChanged();

				// A successful reply with no rows switches the empty view from "loading" to "no
				// friend".
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.no_friend));
				}
			} else {
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(UserRostersActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}

			// Runs on both branches, so every reply ends the pull state and stops footer loading.
			refreshComplete();
			noMoreData();
		}
		/**
		 * Called by the XMPP client. It wraps the packet in a Message, so the list and views are
		 * touched only in handleMessage on this handler's thread.
		 */
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}
	/**
	 * 获取好友信息的Handler
	 */
	class RosterInfoHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			// Saves the friend's profile from a UserProfilePacket into rosterDBHelper.
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			UserProfilePacket userProfilePacket = (UserProfilePacket) bundle.getSerializable("data");
			user = userProfilePacket.getUser();
			rosterDBHelper.save(user);

		}
		public void xmppCallback(Packet packet) {
			// Profile packets go through the handler. A VCardPacket is handled directly on the
			// callback's thread: it stores the avatar for username if one is present, then opens
			// UserCheckinsActivity, reusing an existing instance through REORDER_TO_FRONT.
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				sendMessage(msg);
			} else if (packet instanceof VCardPacket) {
				String image = ((VCardPacket) packet).getImage_base64();

				if (image != null) {
					rosterDBHelper.setRosterImgage(username, image);
				}
				Intent intent = new Intent();
				intent.setClass(UserRostersActivity.this, UserCheckinsActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("username", username);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
		}
	}
	/**
	 * 获取用户信息的Handler
	 */
	class GetUserUidHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			// Stores the recipient, then picks the result handler by type: "8" PriseHandler, "2"
			// SendResResult, "7" UserGingHandler, any other non-empty value UserRecommendHandler.
			// A null or empty type sends nothing.
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			UserProfilePacket userProfilePacket = (UserProfilePacket) bundle.getSerializable("data");
			sendUser = userProfilePacket.getUser();
			if (type != null && type.equals("8")) {
				PriseHandler priseHandler = new PriseHandler();
				sendXMPPClientMessage(priseHandler);
			} else if (type != null && type.equals("2")) {
				SendResResult  sendResResult = new SendResResult();
				sendXMPPClientMessage(sendResResult);
			} else if (type != null && type.equals("7")) {
				UserGingHandler userRecommendHandler = new UserGingHandler();
				sendXMPPClientMessage(userRecommendHandler);
			} else if (type != null && !"".equals(type)) {
				UserRecommendHandler userRecommendHandler = new UserRecommendHandler();
				sendXMPPClientMessage(userRecommendHandler);
			}
		}
		/**
		 * Only UserProfilePacket replies are forwarded; any other packet type is dropped.
		 */
		public void xmppCallback(Packet packet) {
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				sendMessage(msg);
			}
		}
	}
	/**
	 * 操作好友
	 */
	class OperationRosterHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			// On success the row named by roster (set when the dialog button was clicked) is
			// removed locally and the list is reloaded.
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if (result.equals("error")) {
				Toast.makeText(UserRostersActivity.this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
			} else {
				userRostersDBHelper.deleteRoster(roster);
				refreshData();
			}
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			// A reply counts as failed if it carries an XMPPError or if its XML contains "error"
			// anywhere. For example, an error element or the word in any attribute both give
			// "error".
			if (error != null || packet.toXML().indexOf("error") != -1) {
				data.putString("result", "error");
			} else {
				data.putString("result", "succeed");
			}

			msg.setData(data);
			sendMessage(msg);
		}
	}
	/**
	 * 删除好友
	 */
	class DeleteRosterHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			// Success marks the friend's cache row through refreshRoster(roster) and reloads the
			// list; failure shows a long toast.
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if (result.equals("error")) {
				Toast.makeText(UserRostersActivity.this, getString(R.string.delete_friend_fail), Toast.LENGTH_LONG).show();
			} else {
				userRostersDBHelper.refreshRoster(roster);
				refreshData();
			}
		}
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			if (error != null || packet.toXML().indexOf("error") != -1) {
				data.putString("result", "error");
			} else {
				data.putString("result", "succeed");
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}

	/**
	 * 送好券
	 */
	class PriseHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Handles the "8" send. On a successful reply without an XMPPError it removes the related
		 * recommendation, opens sharing, deletes the coupon from UserPrizeDBHelper for the current
		 * user name and upid, sets isDeliverPrize and returns to the screen in
		 * DWConstantVariable.isClass. When isSucceed is false, this handler shows nothing.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserRostersActivity.this, getString(R.string.discount_deliver_fail),
							Toast.LENGTH_LONG).show();
				}else{
				Toast.makeText(UserRostersActivity.this, getString(R.string.discount_deliver_success),
							Toast.LENGTH_LONG).show();
					deleteFriend();
				shareHandler = ShareHandler.getInstance(UserRostersActivity.this, bundle, 1);
				UserPrizeDBHelper userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext(), "userPrizeDBHelper", null, DWConstants.SQLite_VERSION);
				Intent intent = new Intent();
				// The intent takes isClass before it is reset to MainPageTabActivity below, so
				// these two steps must keep this order. CLEAR_TOP removes the screens above that
				// target.
				intent.setClass(UserRostersActivity.this,DWConstantVariable.isClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				userPrizeDBHelper.deleteByupid(currentUserDBHelper.getCurrentUserName(), upid);
				DWConstantVariable.isDeliverPrize = true;
				if(DWConstantVariable.isClass == FriendRecommendActivity.class){
					intent.putExtra("ispush", "true");
				}
				DWConstantVariable.isClass =MainPageTabActivity.class;
				startActivity(intent);
				finish();
			}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
	/**
	 * 收好券，使用券
	 * 
	 */
	class SendResResult extends Handler implements XMPPCallbackInterface {
		/**
		 * Handles the "2" send. Success follows the PriseHandler path but cancels upid in
		 * MyVipDBHelper instead of deleting a prize record. A reply with isSucceed false shows the
		 * deliver-fail toast.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserRostersActivity.this, getString(R.string.discount_deliver_fail),
							Toast.LENGTH_LONG).show();
				}else{
				Toast.makeText(UserRostersActivity.this, getString(R.string.discount_deliver_success),
							Toast.LENGTH_LONG).show();
					deleteFriend();
				shareHandler = ShareHandler.getInstance(UserRostersActivity.this, bundle, 1);
				MyVipDBHelper myVipDBHelper = new MyVipDBHelper(UserRostersActivity.this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
				myVipDBHelper.cancel(upid);
				Intent intent = new Intent();
				intent.setClass(UserRostersActivity.this,DWConstantVariable.isClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(DWConstantVariable.isClass == FriendRecommendActivity.class){
					intent.putExtra("ispush", "true");
				}
				DWConstantVariable.isClass =MainPageTabActivity.class;
				startActivity(intent);
				finish();
			}
			} else {
				Toast.makeText(UserRostersActivity.this, getString(R.string.discount_deliver_fail),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
	/**
	 * 达人推荐从此进
	 */
	class UserGingHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Handles the "7" send. Success cancels upid in UserPayDiscountDBHelper, toasts, removes
		 * the related recommendation and opens sharing. The screen stays open.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserRostersActivity.this, getString(R.string.discount_recommend_fail),
							Toast.LENGTH_LONG).show();
				}else{
				UserPayDiscountDBHelper userPayDiscountDBHelper = new UserPayDiscountDBHelper(getApplicationContext(), "userPayDiscountDBHelper", null, DWConstants.SQLite_VERSION);
				userPayDiscountDBHelper.cancel(upid);
				Toast.makeText(UserRostersActivity.this, getString(R.string.discount_recommend_success),
							Toast.LENGTH_LONG).show();
				deleteFriend();
				shareHandler = ShareHandler.getInstance(UserRostersActivity.this, bundle, 1);
			}
			} else {
				Toast.makeText(UserRostersActivity.this, getString(R.string.discount_recommend_fail),
						Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
	class UserRecommendHandler extends Handler implements XMPPCallbackInterface {

		/**
		 * Handles any other send type. Success only toasts and opens sharing; no local coupon
		 * records are changed and deleteFriend is not called.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserRostersActivity.this, getString(R.string.recommend_fail),
							Toast.LENGTH_LONG).show();
				}else{
				Toast.makeText(UserRostersActivity.this, getString(R.string.opeartion_recomend_success),
							Toast.LENGTH_LONG).show();
				shareHandler = ShareHandler.getInstance(UserRostersActivity.this, bundle, 1);
			}
			} else {
				Toast.makeText(UserRostersActivity.this, getString(R.string.recommend_fail),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
}
