/*
 * Shows the signed-in user's membership cards as one list built from three local SQLite stores:
 * cards synced from the server, cards the user has uploaded, and cards captured locally but not
 * yet sent. Server refreshes go out over XMPP and come back through MyVipHandler and
 * UserUploadVipHandler, which write the results into the stores; the list is then rebuilt from the
 * stores using the chosen merchant category id (vipCid) and search text (searchTv). Uploading
 * local cards runs on a background looper thread. Images go to an FTP folder named for the current
 * date, then each card's data is sent over XMPP and, when an id comes back, the card is saved to
 * the uploaded store and removed from the local one. The main-thread handlers refreshHandler and
 * uploadEndHandler report back to the UI, and the isclickitem flag makes callbacks leave the list
 * alone once a card detail screen has been opened.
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
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.AddMyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;
import com.cyraria.andriod.activity.handler.MerchantCategoryHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.FTPUtil;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.andriod.xmpp.MyVipXMPPClient;
import com.cyraria.andriod.xmpp.UserUploadVipXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MyVipListPacket;
import com.cyraria.andriod.xmpp.packet.UserUploadVipListPacket;
import com.cyraria.openfire.model.UserUploadVip;
import com.cyraria.openfire.model.UserVip;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * MyVip
 */
public class MyVipActivity extends BaseVipListActivity {

	// DB
	private AddMyVipDBHelper addMyVipDBHelper;

	/**
	 * Application context, used for the XMPP handle calls, the login check and resource lookups,
	 * so those calls do not hold this activity.
	 */
	private Context context;

	/**
	 * Intent extras read in onStart; an "ispush" value of "true" starts a full card update.
	 */
	Bundle extras;

	// 发送ntf
	private NotificationManager mNM;

	/**
	 * Two labels read from resources in initData; nothing shown here reads them back.
	 */
	private CharSequence[] items = new CharSequence[2];
	/**
	 * Five labels for the add-card choices, filled in initData.
	 */
	private CharSequence[] addViptems = new CharSequence[5];

	// 删除会员卡会话框
	private boolean deleteBoolean = false;

	/**
	 * FTP session created fresh by each upload call and shared with repeatListAll for the whole
	 * loop.
	 */
	private FTPUtil ftpUtil;
	/**
	 * Row index shared by the upload loop, repeatListAll and uploadVipData in place of a
	 * parameter, so these must run in that order on the same thread.
	 */
	private int index = 0;

	/**
	 * Per-card results of the front and back image uploads; repeatListAll resets both to false
	 * before each card.
	 */
	boolean resultface = false;
	boolean resultback = false;
	/**
	 * Local paths of the card being uploaded; the front path is also the key used to look the card
	 * up and delete it after a successful XMPP save.
	 */
	private String vipimagesrc;
	private String vipbackimagesrc;

	/**
	 * Snapshot of unsent local cards taken at the start of upload; UserVipLocalHandler reads card
	 * names from it by position, so its rows must stay in place until every callback has run.
	 */
	ArrayList<WeakHashMap<String, Object>> upLoadVipmapList = new ArrayList<WeakHashMap<String, Object>>();
	// FTP路径
	private String path;
	// 等待提示信息框
	private ProgressDialog uploadTips;

	/**
	 * Starts with one slot, so the category dialog, which needs more than one item, stays hidden
	 * until categories have been loaded from the database.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];

	private String merCategory;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Selected category id; 0 stands for all categories and pairs with an empty vipCid.
	 */
	private int merchantCid = 0;
	private String vipCid = "";
	/**
	 * Counter that decides whether the FTP error dialog appears: it shows only while the value is
	 * below 1.
	 */
	private int number = 0;

	/**
	 * Name string passed to myVipDBHelper.loadAll; it matches the database name given to
	 * MessageServiceDBHelper in onStart.
	 */
	String magtab = "MessageServiceDBHelper";

	/**
	 * Set after a category is chosen and cleared after a reload; while it is set, refreshData
	 * takes the paged XMPP query path instead of the full UpdateVipData refresh.
	 */
	boolean isFreshs = false;

	/**
	 * Current search text. onStart reads it from the text box only when it is still empty, so a
	 * value kept from an earlier screen is not overwritten.
	 */
	String searchTv = "";

	/**
	 * Set when a card detail screen is opened and cleared in onStart; while it is set, every
	 * handler skips its list updates.
	 */
	Boolean isclickitem = false;

	/**
	 * Flipped by each server response. The list is rebuilt only when the flag is already set, so
	 * after the card and uploaded-card requests have both returned successfully, the list is
	 * rebuilt once, by the later of the two.
	 */
	boolean isacardback = false;
	// 启动MessageServiceDBHelper声明
	MessageServiceDBHelper messageServiceDBHelper;

	/**
	 * Base setup runs first so the inherited views such as categoryButton and the list exist
	 * before initData and initView use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "MyVipActivity in", "MyVipActivity onCreate");

		// initData must run before initView, because initView's refresh path uses the adapter that
		// initData creates.
		initData();
		initView();
	}

	/**
	 * Sets the default labels, clears the notifications this screen covers and binds the card list
	 * to its adapter.
	 */
	protected void initData() {
		context = getApplicationContext();
		// 删除标记
		deleteBoolean = false;
		// Reset here and set to true in finish; the shared flag tells other code whether this
		// screen is closing.
		DWConstantVariable.isKeyDown = false;
		// 标题栏商家类型名称设置
		merCategory = getString(R.string.all_c_discount);
		// The title button starts on the all-categories label, matching merchantCid 0 and an empty
		// vipCid.
		categoryButton.setText(merCategory);
		// 删除会员卡标题赋值
		items[0] = getString(R.string.vip_delete);
		items[1] = getString(R.string.update_vip);
		// 添加会员卡标题赋值
		addViptems[0] = getString(R.string.add_merchant_vip);
		addViptems[1] = getString(R.string.add_bingding_vip);
		addViptems[2] = getString(R.string.add_my_vip);
		addViptems[3] = getString(R.string.add_vipcategory);
		addViptems[4] = getString(R.string.cancel);

		// Removes any pending notifications posted under these ids, since the user is now looking
		// at the cards.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(10);
		mNM.cancel(11);
		mNM.cancel(12);
		mNM.cancel(13);
		mNM.cancel(14);
		mNM.cancel(16);
		mNM.cancel(17);
		mNM.cancel(24);
		mNM.cancel(25);
		mNM.cancel(27);
		mNM.cancel(28);
		mNM.cancel(29);
		// Maps each row's vname, mname, img, advtitle and isnew values onto the matching views of
		// the myvip_del row layout.
		adapter = new WebPicAdapter(this, mapList, R.layout.myvip_del, new String[] { "vname", "mname", "img", "advtitle", "isnew" }, new int[] { R.id.vip_name, R.id.name, R.id.img, R.id.merchant_vip_adv, R.id.vip_new_text }, "myvipFist");
		// 为List设置Adapter
		setListAdapter(adapter);

	}

	/**
	 * Wires the buttons and asks the server for fresh data only when TimerRefresh.refresh returns
	 * true for the "vip" key.
	 */
	protected void initView() {
		addViptButton.setOnClickListener(clickListener);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(clickDel);
		synchroButton.setOnClickListener(synchroClickListener);
		categoryButton.setOnClickListener(categoryClickListener);
		searchBtn.setOnClickListener(searchClickListener);
		if (TimerRefresh.refresh(this, "vip")) {
			refreshData();
		}
	}


	/**
	 * Runs each time the screen comes to the front. It recreates the database helpers, reloads the
	 * list from the stores and decides whether a server refresh is needed.
	 */
	protected void onStart() {
		isclickitem = false;
		// The helpers are rebuilt on every start, so any code path that runs before onStart must
		// not use them.
		addMyVipDBHelper = new AddMyVipDBHelper(getApplicationContext(), "addMyVipDBHelper", null, DWConstants.SQLite_VERSION);

		myVipDBHelper = new MyVipDBHelper(this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		userUploadVipDBHelper = new UserUploadVipDBHelper(getApplicationContext(), "userUploadVipDBHelper", null, DWConstants.SQLite_VERSION);
		messageServiceDBHelper = new MessageServiceDBHelper(getApplicationContext(), "MessageServiceDBHelper", null, DWConstants.SQLite_VERSION);
		merchantCategoryDBHelper = new MerchantCategoryDBHelper(getApplicationContext(), "merchantCategoryDBHelper", null, DWConstants.SQLite_VERSION);

		extras = getIntent().getExtras();
		if (extras != null) {
			// 消息推送进入
			if ("true".equals(extras.getString("ispush"))) {
				// 启动updateVipData线程
				UpdateVipData updateVipData = new UpdateVipData(context, refreshHandler);
				// Arrival from a push message triggers a full card update whose completion goes to
				// refreshHandler.
				updateVipData.startUpdateVipData();
				Toast.makeText(this, getString(R.string.vip_update), Toast.LENGTH_SHORT).show();
			}
		}

		// 设置本地listView
		mapList.clear();
		// SystemUtil.isNullJudge presumably reports empty text, so the box is read only when no
		// search is already kept.
		if (SystemUtil.isNullJudge(searchTv)) {
			searchTv = SystemUtil.isStrNull(tv.getText().toString().trim());
		}
		// Server cards are loaded first and uploaded cards appended after them; the adapter shows
		// the rows in this order.
		myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, searchTv);
		userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);

			// A pending global refresh request wins over everything else; otherwise an empty list
			// triggers a server fetch, and a non-empty one just gets its local-data footer.
			if (DWConstantVariable.refreshmyvip) {
				DWConstantVariable.refreshmyvip = false;
				refresh();
			} else if (mapList.size() == 0) {
				refreshData();
			} else {
				super.addFooterViewByLocalData(vipCid);
			}

		// 组合成本地数据
		addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
		// Unsent local cards are appended last, after the branch above, so they appear even when a
		// server fetch was started.
		if (mapList.size() > 0) {
			adapter.notifyDataSetChanged();
		}
		// 下拉菜单商户类别
		merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
		// More than one category row counts as loaded; otherwise the categories are requested on a
		// separate thread.
		if (merchantCategoryMapList.size() > 1) {
			setCategoryItems(merchantCategoryMapList);
		} else {
			// MerchantCategoryHandler is a Handler, so its thread needs Looper.prepare before
			// construction; Looper.loop then keeps the thread alive to process the queued message.
			new Thread() {
				public void run() {
					Looper.prepare();
					new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext()).sendEmptyMessage(0);
					Looper.loop();
				}
			}.start();

		}
		// Divider bitmap and height are applied on every start, with the height read from the
		// dilverhigh dimension and truncated to whole pixels.
		listView.setDivider(PicUtil.CreateDilverBitMap(this));
		float hight = context.getResources().getDimension(R.dimen.dilverhigh);
		listView.setDividerHeight((int) hight);
		super.onStart();

	}

	/**
	 * 数据库查询的商户类型
	 * 
	 * @param merchantCategoryMapList
	 */
	private void setCategoryItems(ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {

		// Rebuilds categoryItems to the exact row count, so index j in the dialog matches row j in
		// the map list.
		int size = merchantCategoryMapList.size();
		categoryItems = new CharSequence[size];
		for (int j = 0; j < size; j++) {
			// Each row must have a non-null "name" value, or toString throws here.
			categoryItems[j] = merchantCategoryMapList.get(j).get("name").toString();
		}

	}

	/**
	 * 上传本地卡图片到FTP，然后上传数据到openfire
	 */
	public void upload() {
		// One timestamp names the FTP folder for this whole run; date_formate7 decides its format.
		Date date = new Date();
		ftpUtil = new FTPUtil();
		path = SystemUtil.date_formate7.format(date);
		// Exceptions are logged and stop the loop, but the finally block still closes FTP and
		// sends code 0 so the progress dialog is dismissed.
		try {
			// 连接FTP
			if (ftpUtil.openConnect()) {
				// 在FTP上创建目录
				ftpUtil.mkDirs(path);
				// 根据提交状态和用户id循环查找有没有需要上传的会员卡
				upLoadVipmapList.clear();
				// Reads the unsent cards into the upload snapshot using the same category and
				// search filters as the visible list.
				addMyVipDBHelper.loadAll(upLoadVipmapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
				if (upLoadVipmapList.size() != 0) {
					// 循环上传
					for (index = 0; index < upLoadVipmapList.size(); index++) {
						// The index field carries the current row into repeatListAll; it is not
						// passed as an argument.
						repeatListAll();
					}
					// Code 2 means the loop finished, even if single cards failed; per-card
					// results arrive later through UserVipLocalHandler.
					uploadEndHandler.sendEmptyMessage(2);
				} else {
					// 数据为空
					uploadEndHandler.sendEmptyMessage(1);
				}

			} else {
				// FTP链接失败
				uploadEndHandler.sendEmptyMessage(3);
			}

		} catch (Exception e) {
			// Because of this catch, a card that throws ends the loop, and the remaining cards
			// wait for the next upload.
			SystemUtil.Log(e);
		} finally {

			// 退出FTP
			ftpUtil.closeConnect();
			// Code 0 only dismisses the progress dialog. It is also sent after codes 1, 2 and 3,
			// which have already dismissed it.
			uploadEndHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 上传本地卡图片
	 */
	private void repeatListAll() {

		// Uploads the images of the card at index, and then its data, but only when the row has no
		// upvid yet, meaning it was never sent.
		resultface = false;
		resultback = false;
		// 判断上本地会员卡
		if ("".equals(upLoadVipmapList.get(index).get("upvid")) || upLoadVipmapList.get(index).get("upvid") == null || "null".equals(upLoadVipmapList.get(index).get("upvid"))) {
			// The FTP file name is the path's last segment without its extension: for
			// "/sdcard/cards/ab12.png" the slash is at 13 and the dot at 18, giving "ab12". A path
			// without a dot makes substring throw, which ends the upload loop.
			vipimagesrc = upLoadVipmapList.get(index).get("vipimagesrc").toString();
			int end = vipimagesrc.lastIndexOf(".");
			int start = vipimagesrc.lastIndexOf("/");
			String faceName = vipimagesrc.substring(start + 1, end);
			// 上传正面图片
			resultface = ftpUtil.uploading(path, vipimagesrc, faceName);
			// An empty back path means the card has no back image, so resultback stays false.
			vipbackimagesrc = upLoadVipmapList.get(index).get("vipbackimagesrc").toString();
			// 判断反面是否为空
			if (!"".equals(vipbackimagesrc)) {
				int over = vipbackimagesrc.lastIndexOf(".");
				int begin = vipbackimagesrc.lastIndexOf("/");
				String backName = vipbackimagesrc.substring(begin + 1, over).toString();
				// 上传反面图片
				resultback = ftpUtil.uploading(path, vipbackimagesrc, backName);
			}
			// 判断图片是否称功
			if (resultface && !resultback && (vipbackimagesrc == null || "".equals(vipbackimagesrc) || "null".equals(vipbackimagesrc))) {
				uploadVipData();
			} else if (resultface && resultback && vipbackimagesrc != null) {
				uploadVipData();
			} else {
				// 上传失败
				Toast.makeText(MyVipActivity.this, "[" + upLoadVipmapList.get(index).get("vname").toString() + "]" + getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends one card's data over XMPP, with the image paths rewritten to where the FTP step put
	 * them.
	 */
	private void uploadVipData() {
		// 根据图片路径取对应的数据
		WeakHashMap<String, Object> vip = addMyVipDBHelper.loadByimageSrc(vipimagesrc, currentUserDB.getCurrentUserName());
		// The card is read back by its front image path, which stays unique until the local row is
		// deleted.
		UserUploadVip userVip = addMyVipDBHelper.stringAtoObjecta(vip, currentUserDB.getCurrentUid());
		// Server path is "/ftp/", the date folder, the bare file name and ".jpg"; for example
		// "card7.png" becomes "/ftp/<date>/card7.jpg" whatever the local extension was.
		String uploadimage = "/ftp/" + SystemUtil.date_formate7.format(new Date()) + "/" + userVip.getFrontImageSrc().substring(userVip.getFrontImageSrc().lastIndexOf("/") + 1, userVip.getFrontImageSrc().lastIndexOf(".")) + ".jpg";
		String oppositeImageSrc;
		// Empty, null or the text "null" all mean no back image, and an empty path is sent
		// instead.
		if (userVip.getOppositeImageSrc() != null && !"".equals(userVip.getOppositeImageSrc()) && !"null".equals(userVip.getOppositeImageSrc())) {
			oppositeImageSrc = "/ftp/" + SystemUtil.date_formate7.format(new Date()) + "/" + userVip.getOppositeImageSrc().substring(userVip.getOppositeImageSrc().lastIndexOf("/") + 1, userVip.getOppositeImageSrc().lastIndexOf(".")) + ".jpg";
		} else {
			oppositeImageSrc = "";
		}
		// 上传XMPP
		UserVipLocalHandler userVipLocalHandler = new UserVipLocalHandler(vipimagesrc, uploadimage, oppositeImageSrc, userVip, index);
		// The handler keeps the card, both server paths, the local front path and the current
		// index, because the reply arrives after the loop has moved on.
		UserUploadVipXMPPClient merchantXMPPClient = new UserUploadVipXMPPClient(userVip, userVipLocalHandler, uploadimage, oppositeImageSrc);
		// A false result from handle is treated as a network failure, reported with code 3 and a
		// toast.
		if (!merchantXMPPClient.handle(context)) {
			// 提示
			uploadEndHandler.sendEmptyMessage(3);
			Toast.makeText(this, getString(R.string.internet_error_net), Toast.LENGTH_SHORT).show();
		}
	}

	// 增加FTP上传数据返回handler内部类
	class UserVipLocalHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Holds one card's upload state until its XMPP reply arrives.
		 */
		String vipimagesrc;
		UserUploadVip userVip;
		String uploadImage;
		String oppositeImageSrc;
		/**
		 * Row index into upLoadVipmapList, used for the card name in toasts and to spot the last
		 * card.
		 */
		int postion;

		public UserVipLocalHandler(String vipimagesrc, String uploadImage, String oppositeImageSrc, UserUploadVip userVip, int postion) {
			super();
			this.vipimagesrc = vipimagesrc;
			this.userVip = userVip;
			this.uploadImage = uploadImage;
			this.oppositeImageSrc = oppositeImageSrc;
			this.postion = postion;
		}

		/**
		 * Runs on the looper of the thread that created this handler, which is the upload thread.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply id comes from xmppCallback; a null, empty or "null" value counts as a
			// failed save.
			String upvid = msg.getData().getString("data");
			// Integer.parseInt throws if the extracted id text is not numeric.
			if (upvid != null && !"".equals(upvid) && !"null".equals(upvid)) {
				userVip.setUpvid(Integer.parseInt(upvid));
				userVip.setFrontImageSrc(uploadImage);
				userVip.setOppositeImageSrc(oppositeImageSrc);
				// 保存结果
				userUploadVipDBHelper.save(userVip, currentUserDB.getCurrentUserName());
				// 删除本地数据
				addMyVipDBHelper.deletevip(vipimagesrc);
				// 上传成功
				if (postion == upLoadVipmapList.size() - 1) {
					// Only the last card's success triggers a list reload, so if an earlier card's
					// reply arrives after it, that card does not show until the next reload.
					refreshHandler.sendEmptyMessage(0);
				}
				Toast.makeText(MyVipActivity.this, "[" + upLoadVipmapList.get(postion).get("vname").toString() + "]" + getString(R.string.upload_succeed), Toast.LENGTH_SHORT).show();
			} else {
				// 提交失败
				Toast.makeText(MyVipActivity.this, "[" + upLoadVipmapList.get(postion).get("vname").toString() + "]" + getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * 返回数据处理
		 */
		public void xmppCallback(Packet packet) {
			// Turns the reply packet into a message for handleMessage, passing a null id for error
			// replies.
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			if (error == null) {
				// 返回XML
				String xml = packet.toXML();
				String upvid = null;
				if (xml.indexOf("upvid") > -1) {
					// Takes the text between the first and last "upvid" in the XML: +6 skips the
					// name and the following bracket, and -2 drops the bracket and slash before
					// the closing name. With the opening name at offset 1 and the closing one at
					// 11, characters 7 and 8 are returned.
					upvid = xml.substring(xml.indexOf("upvid") + 6, xml.lastIndexOf("upvid") - 2);
				}
				data.putString("data", upvid);
			} else {
				data.putString("data", null);
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}

	// 上传本地卡数据线程
	class UploadLocalCard extends Thread {

		/**
		 * Looper.prepare lets upload create handlers and toasts off the main thread, and loop
		 * keeps this thread alive so the XMPP replies can be delivered to it.
		 */
		public void run() {
			Looper.prepare();
			upload();
			Looper.loop();
		}
	}




	/**
	 * ButtonL添加卡
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// Opens the photo step for adding a new card; CLEAR_TOP reuses an existing instance of
		// that screen.
		public void onClick(View v) {
			// 跳新界面拍照
			Intent i = new Intent();
			i.setClass(MyVipActivity.this, UserAddVIPFcaeImageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}
	};

	/**
	 * 上传本地卡
	 */
	View.OnClickListener synchroClickListener = new View.OnClickListener() {
		public void onClick(View view) {

			// 判断是否登录或匿名登录
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.getDeviceId();
			// Device-only (anonymous) sessions are sent to the login screen instead of uploading.
			if (SystemUtil.isDevicedLogin(context)) {
				new AlertDialog.Builder(MyVipActivity.this).setMessage(getString(R.string.buy_vip_tips)).setTitle(getString(R.string.login_dialog_tips)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// 跳转登录页面
							Intent intent = new Intent();
							intent.setClass(MyVipActivity.this, RegisterTabBarAcivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
					}
				}).show();

			} else {
				// The dialog is cancelable; uploadEndHandler dismisses it when the background run
				// reports back.
				uploadTips = ProgressDialog.show(MyVipActivity.this, getString(R.string.upload), getString(R.string.please_wait), true, true);
				// FTP and network work run on this separate thread, not the UI thread.
				new UploadLocalCard().start();
			}
		}
	};

	/**
	 * 点击下拉按钮
	 */
	View.OnClickListener categoryClickListener = new View.OnClickListener() {
		// Reloads the categories and shows a single-choice dialog; choosing one rebuilds the list
		// locally or fetches it from the server.
		public void onClick(View v) {

			merchantCategoryMapList.clear();
			merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
			// Only this branch rebuilds categoryItems. The else branch queues a fetch on the main
			// thread, which runs after this click returns, so the reload just below sees only the
			// rows that are already stored.
			if (merchantCategoryMapList.size() > 1) {
				// 查询数据库如果存在，给下拉框赋值，
				setCategoryItems(merchantCategoryMapList);
			} else {

				// 数据库没有商户分类数据，
				new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext()).sendEmptyMessage(0);
				merchantCategoryMapList.clear();
				merchantCategoryDBHelper.loadAll(merchantCategoryMapList);

			}
			// With one item or fewer, no dialog is shown and the title returns to the
			// all-categories label.
			if (categoryItems.length > 1) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MyVipActivity.this);
				builder.setTitle(getString(R.string.merchant_category));
				builder.setPositiveButton(getString(R.string.vipcategory), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();

						intent.setClass(MyVipActivity.this, VipClassifyManageActivity.class);

						startActivity(intent);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// The current merchantCid is passed as the checked index of the dialog.
				builder.setSingleChoiceItems(categoryItems, merchantCid, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						searchTv = SystemUtil.isStrNull(tv.getText()).trim();
						merCategory = categoryItems[item].toString();
						categoryButton.setText(merCategory);
						dialog.dismiss();

						// Item 0 is the all-categories entry; any other item's id is looked up by
						// its label.
						if (item != 0) {
							merchantCid = merchantCategoryDBHelper.getCid(merCategory);
							vipCid = Integer.toString(merchantCid);
						} else {
							vipCid = "";
							merchantCid = 0;
						}
						// Marks the list as filtered, so a following refreshData takes the paged
						// query path.
						isFreshs = true;

						{
							mapList.clear();
							myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, tv.getText().toString().trim());
							userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, tv.getText().toString().trim());
							addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, tv.getText().toString().trim());
							// Local rows are shown with the local-data footer; when nothing
							// matches locally, the server is asked instead.
							if (mapList.size() > 0) {
								adapter.notifyDataSetChanged();
								addFooterViewByLocalData(vipCid);
							} else {
								refresh();
							}

						}
					}

				});
				builder.show();
			} else {
				merCategory = getString(R.string.all_c_discount);
				categoryButton.setText(merCategory);
			}

		}
	};
	/**
	 * 搜索按钮
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {

		// Searches the three stores on the text in the box, appending server cards, then uploaded
		// cards, then local cards.
		public void onClick(View arg0) {
			mapList.clear();
			searchTv = SystemUtil.isStrNull(tv.getText()).trim();
			myVipDBHelper.searchLoadAll(mapList, currentUserDB.getCurrentUserName(), searchTv, vipCid);
			userUploadVipDBHelper.searchLoadAll(mapList, currentUserDB.getCurrentUserName(), searchTv, vipCid);
			addMyVipDBHelper.searchLoadAll(mapList, currentUserDB.getCurrentUserName(), searchTv, vipCid);

			// Search results are purely local, so paging is switched off before the adapter is
			// updated.
			noMoreData();
			adapter.notifyDataSetChanged();
			if (mapList.size() == 0 || mapList == null) {
				emptyView.setText(getString(R.string.not_vip));
				Toast.makeText(MyVipActivity.this, getString(R.string.not_vip), Toast.LENGTH_SHORT).show();
			}
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) MyVipActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏键盘
			if (imm != null) {
				// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
				imm.hideSoftInputFromWindow(tv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	/**
	 * 删除会员卡
	 */
	View.OnClickListener clickDel = new View.OnClickListener() {
		// Toggles delete mode, swaps the button label and shows or hides the per-row delete icons.
		public void onClick(View v) {
			if (deleteBoolean == true) {
				// 使禁止删除
				deleteBoolean = false;
				deleteButton.setText(getString(R.string.merchant_pay_delete1));
			} else {
				// 使删除
				deleteBoolean = true;
				deleteButton.setText(getString(R.string.merchant_pay_delete2));
			}
			deleteDataView(deleteBoolean);
		}
	};

	/**
	 * Reloads the list from the three stores after an update or upload, and always ends the
	 * pull-to-refresh state.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skips the reload while a card detail screen has been opened from this list.
			if (!isclickitem) {
				isclickitem = false;
				searchTv = SystemUtil.isStrNull(tv.getText()).trim();
				mapList.clear();
				myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, searchTv);
				userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
				addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);

				isFreshs = false;
				adapter.notifyDataSetChanged();
			}
			// Runs even when the reload is skipped, so the refresh indicator never stays on.
			refreshComplete();
		}
	};



	// 会员卡XMPP返回请求处理handler
	class MyVipHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Stores the returned server cards and rebuilds the list when the uploaded-card response
		 * has also arrived.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isclickitem) {
				isclickitem = false;
				// 数据转换为会员卡列表
				Bundle bundle = msg.getData();
				// The payload is read as an AndroidIQPacket to check success, then read again
				// below as the list packet.
				AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
				if (iqPacket.isSucceed()) {
					// 获取数据成功
					MyVipListPacket myVipListPacket = (MyVipListPacket) bundle.getSerializable("data");
					List<UserVip> vipList = myVipListPacket.getUserVipList();
					// Each card is updated or inserted for the current user, so repeated pages do
					// not duplicate rows.
					if (vipList.size() > 0) {
						if (isRefresh) {
							isRefresh = false;
						}
						for (int i = 0; i < vipList.size(); i++) {
							myVipDBHelper.updateOrinsert(vipList.get(i), currentUserDB.getCurrentUserName());
						}
					}
					// See isacardback: the rebuild waits for the second of the two responses.
					if (isacardback) {
						isacardback = false;
						mapList.clear();
						myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, searchTv);
						userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
						addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);

						isFreshs = false;
						adapter.notifyDataSetChanged();

						// An empty result shows "not_vip" plus a toast when a category filter is
						// set, and "no_vip" without a toast otherwise.
						if (merchantCid != 0 && mapList.size() <= 0) {
							emptyView.setText(getString(R.string.not_vip));
							Toast.makeText(getApplicationContext(), getString(R.string.not_vip), Toast.LENGTH_SHORT).show();
						} else if (merchantCid == 0 && mapList.size() <= 0) {
							emptyView.setText(getString(R.string.no_vip));
						}
					}else{
						isacardback = true;
					}
					// Pages hold 10 rows, so exactly 10 returned means another page may exist;
					// fewer ends paging.
					if (vipList.size() == 10) {
						vipMore = true;
					} else if (vipList.size() < 10) {
						vipMore = false;
					}
				}else{
					// A failed reply also flips the flag, so the other response still triggers the
					// rebuild.
					if (isacardback) {
						isacardback = false;
					} else {
						isacardback = true;
					}
				}
			}
			// Called whether or not the response was processed.
			refreshComplete();
			
		}

		/**
		 * Passes the raw packet to the handler thread; the packet must be Serializable for the
		 * cast.
		 */
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	// 上传卡XMPP返回请求处理handler
	class UserUploadVipHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Stores returned uploaded cards with their upvid and rebuilds the list when the
		 * server-card response has also arrived.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isclickitem) {
				isclickitem = false;
				// 数据转换为上传卡列表
				Bundle bundle = msg.getData();
				AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
				if (iqPacket.isSucceed()) {
					// 获取数据成功
					UserUploadVipListPacket uploadVipListPacket = (UserUploadVipListPacket) bundle.getSerializable("data");
					List<UserUploadVip> uploadVipList = uploadVipListPacket.getUploadVipList();
					if (uploadVipList.size() > 0) {
						if (isUpload) {
							isUpload = false;
						}
						// 服务返回数据
						// 存入数据库
						for (int i = 0; i < uploadVipList.size(); i++) {
							// Entries without an upvid are skipped, because every store call here
							// keys on that id.
							UserUploadVip userUploadVip = uploadVipList.get(i);
							if(userUploadVip.getUpvid() !=null){
								// When exisLoadVip returns true the card is saved as a new row,
								// otherwise the existing row is updated.
								boolean isExitLoadVip = userUploadVipDBHelper.exisLoadVip(Integer.toString(userUploadVip.getUpvid()), currentUserDB.getCurrentUserName());
								if (isExitLoadVip) {
									userUploadVipDBHelper.save(userUploadVip, currentUserDB.getCurrentUserName());
								} else {
									userUploadVipDBHelper.updateLoadVip(userUploadVip, currentUserDB.getCurrentUserName());
								}
							}
						}

					}
					// Same 10-row page rule as for server cards, controlling upLoadMore.
					if (uploadVipList.size() == 10) {
						upLoadMore = true;
					} else if (uploadVipList.size() < 10) {
						upLoadMore = false;
					}
					// Unlike the server-card handler, a failed reply here leaves isacardback
					// unchanged.
					if (isacardback) {
						isacardback = false;
						mapList.clear();
						myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, searchTv);
						userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
						addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);

						isFreshs = false;
						adapter.notifyDataSetChanged();

						if (merchantCid != 0 && mapList.size() <= 0) {
							emptyView.setText(getString(R.string.not_vip));
							Toast.makeText(getApplicationContext(), getString(R.string.not_vip), Toast.LENGTH_SHORT).show();
						} else if (merchantCid == 0 && mapList.size() <= 0) {
							emptyView.setText(getString(R.string.no_vip));
						}
					}else{
						isacardback = true;
					}
				} else {
					// 获取数据不成功
					if (mapList.size() <= 0) {
						// With nothing to show, a failure shows the empty text; otherwise the kept
						// list stays and a toast reports the error.
						emptyView.setText(getString(R.string.no_vip));
					} else {
						Toast.makeText(MyVipActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			// Ends the refresh state even when the item-click flag made the handler skip its work.
			refreshComplete();
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	// 后台图片上传结束handler
	Handler uploadEndHandler = new Handler() {
		// Code 0 only dismisses the progress dialog; 1 (nothing to upload), 2 (finished) and 3
		// (FTP or network error) dismiss it and show a result dialog.
		public void handleMessage(Message msg) {
			if (!isclickitem) {
				isclickitem = false;
				// Nothing happens if no upload was started from this screen, since the progress
				// dialog is only created by the upload button.
				if (uploadTips != null) {
					if (msg.what == 1 || msg.what == 2 || msg.what == 3) {
						uploadTips.dismiss();

						AlertDialog.Builder builder = new AlertDialog.Builder(MyVipActivity.this);
						if (msg.what == 1) {
							builder.setMessage(getString(R.string.list_null));
						} else if (msg.what == 2) {
							builder.setMessage(getString(R.string.ftp_end));
						} else if (msg.what == 3) {
							builder.setMessage(getString(R.string.ftp_error));
						}
						builder.setTitle(getString(R.string.title));
						builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Confirming the dialog reloads the list so uploaded and removed
								// local cards show up.
								if (msg.what == 3) {
									// 第一次提示
									if (number >= 1) {
									} else {
										number = 0;
									}
								}
								mapList.clear();
								myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, searchTv);
								userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
								addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);

								adapter.notifyDataSetChanged();
							}
						});
						// The error dialog appears only while number is below 1; the other result
						// dialogs always appear.
						if (msg.what == 3) {
							// 第一次提示
							if (number >= 1) {
								// 不提示

							} else {
								builder.create().show();

							}

						} else {
							builder.create().show();
						}

					} else {
						uploadTips.dismiss();
					}
				}
			}
		}
	};

	/**
	 * ListItem点击事件
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// In delete mode a tap asks for delete confirmation; otherwise it opens the card's detail
		// screen.
		if (deleteBoolean) {
			deleteAlertDialog(position);
			// Kept so that the reload after a delete uses the current box text.
			searchTv = SystemUtil.isStrNull(tv.getText());
		} else {
			// Set before leaving, so responses that arrive while the detail screen is open leave
			// the list alone.
			isclickitem = true;
			// Row positions run one ahead of mapList indices, so position p reads entry p-1.
			if (mapList.size() >= position) {
				Intent intent = new Intent();
				intent.setClass(MyVipActivity.this, UserVIPImageActivity.class);
				// 是否本地卡
				intent.putExtra("islocal", mapList.get(position - 1).get("islocal").toString());
				// 图片
				intent.putExtra("vipImageSrc", mapList.get(position - 1).get("vipimagesrc").toString());
				// 转出的xml数据
				intent.putExtra("vipxml", SystemUtil.convertString(mapList.get(position - 1).get("vipxml")));
				// 保存路径
				intent.putExtra("xmlpath", SystemUtil.convertString(mapList.get(position - 1).get("xmlpath")));

				// Only non-empty uvid values are passed; rows with no uvid key get an empty one.
				if (mapList.get(position - 1).containsKey("uvid")) {
					String uvid = mapList.get(position - 1).get("uvid").toString();
					if (uvid != null && !"".equals(uvid) && !"null".equals(uvid)) {
						intent.putExtra("uvid", uvid);
					}
				} else {
					intent.putExtra("uvid", "");

				}// 商户ID
				// The category id is passed as text, with 0 meaning all categories.
				intent.putExtra("cid", Integer.toString(merchantCid));
				searchTv = SystemUtil.isStrNull(tv.getText()).trim();
				intent.putExtra("tv", searchTv);
				startActivity(intent);

			}
		}
	}

	/**
	 * 数据刷新，从服务器取得最新数据，并缓存到SQLite
	 */
	protected void refreshData() {
			// The base refresh runs first; isRefresh, pageStart and pageEnd used below are
			// inherited state.
			super.refreshData();
			// With no category chosen, the query sends an empty category id.
			if (merchantCid == 0) {
				vipCid = "";
			}
			// A user-started refresh with no category filter runs the full update; otherwise the
			// paged server query and the uploaded-card query both start.
			if(isRefresh && !isFreshs){
				// 点击刷新
				UpdateVipData updateVipData = new UpdateVipData(MyVipActivity.this, refreshHandler);
				updateVipData.startUpdateVipData();
				Toast.makeText(MyVipActivity.this, getString(R.string.vip_update), Toast.LENGTH_SHORT).show();
			}else{
				searchTv = SystemUtil.isStrNull(tv.getText()).trim();
				MyVipHandler callbackHandler = new MyVipHandler();
				// The reply goes to a new MyVipHandler, created on this thread.
				MyVipXMPPClient merchantXMPPC = new MyVipXMPPClient(currentUserDB.getCurrentUid(), vipCid, searchTv, pageStart, pageEnd, callbackHandler);
				merchantXMPPC.handle(context);
				// 加载未上传数据
				refreshUpLoadVip();
			}
	}

	/**
	 * 刷新未上传数据
	 */
	public void refreshUpLoadVip() {
		// Requests one page of the user's uploaded cards, with replies going to a new
		// UserUploadVipHandler.
		UserUploadVipHandler userUpcallbackHandler = new UserUploadVipHandler();
		UserUploadVipXMPPClient merchantXMPPClient = new UserUploadVipXMPPClient(currentUserDB.getCurrentUid(), vipCid, upLoadPageStart, upLoadPageEnd, userUpcallbackHandler);
		// The client is built with the current bounds before nextPage is called, so the advanced
		// page applies to the next call.
		super.nextPage();
		// If the request cannot be sent, a toast is shown and the refresh state ends here, since
		// no reply will come.
		if (!merchantXMPPClient.handle(context)) {
			Toast.makeText(MyVipActivity.this.getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
		}
	}

	/**
	 * 清空本地会员卡数据
	 */
	protected void clearData() {
		// Empties the server-card and uploaded-card tables; unsent local cards are kept.
		myVipDBHelper.deleteTable();
		userUploadVipDBHelper.deleteTable();

	}

	/**
	 * 清空本地临时卡临时数据
	 */
	public void clearVipData() {
		// Empties only the uploaded-card table.
		userUploadVipDBHelper.deleteTable();
	}

	/**
	 * Marks the screen as closing, clears the adapter's image cache and resets the filter and
	 * delete state.
	 */
	public void finish() {
		super.finish();

		// A failing cache clear is logged and does not stop the rest of finish.
		try {
			if (adapter != null) {
				DWConstantVariable.isKeyDown = true;
				adapter.cleanCache();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		deleteBoolean = false;
		vipCid = "";
		listView = null;
	}

	/**
	 * Frees the adapter's image cache each time the screen leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.cleanCache();
		}
	}

	/**
	 * 删除View
	 * 
	 * @param deleteBoolean
	 */
	public void deleteDataView(boolean deleteBoolean) {
		// getChildAt returns null for rows that are not on screen, so only visible rows change
		// here.
		for (int i = 0; i < listView.getCount(); i++) {
			View vie = listView.getChildAt(i);
			if (vie != null) {
				ImageView imgView = (ImageView) vie.findViewById(R.id.deleteimg);
				if (imgView != null) {
					if (deleteBoolean) {
						imgView.setVisibility(View.VISIBLE);
					} else {
						imgView.setVisibility(View.GONE);
					}
				}

			}
		}
		// The adapter applies the same mode to rows it builds later, which covers the rows skipped
		// above.
		adapter.setDeleteBoolean(deleteBoolean);
	}

	/**
	 * 删除确认
	 */
	private void deleteAlertDialog(final int position) {
		// position is a list position, so the entry is at position - 1; a missing vname shows as
		// "null".
		String s = String.valueOf(mapList.get(position - 1).get("vname"));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.my_vip));
		builder.setMessage("" + s);
		// Confirming deletes the card by its type, then reloads the list from the stores.
		builder.setPositiveButton(getString(R.string.positive_button).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// 上传的卡
				if (mapList.get(position - 1).containsKey("upvid")) {
					// 是否为空
					if (!"".equals(String.valueOf(mapList.get(position - 1).get("upvid"))) && !"null".equals(String.valueOf(mapList.get(position - 1).get("upvid")))) {
						// 删除上传卡
						DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(SystemUtil.isStringNull(mapList.get(position - 1).get("upvid"))), "DeleteUserUploadVip", null);
						if (!merchantXMPPC.handle(context)) {
							Toast.makeText(MyVipActivity.this, getString(R.string.del_vip).toString(), Toast.LENGTH_SHORT).show();
						} else {
							// 删除成功
							userUploadVipDBHelper.cancel(mapList.get(position - 1).get("upvid").toString());
						}
					} else {
						// 删除临时卡
						addMyVipDBHelper.deletevip(mapList.get(position - 1).get("img").toString());
					}
				} else {
					// 删除用户卡
					 int i = position;
					// A server card is removed locally, together with its type "1" messages, only
					// after the server call is sent; if sending fails, a toast is shown and the
					// row stays.
					DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(SystemUtil.isStringNull(mapList.get(position - 1).get("uvid"))), "UserVip", null);
					if (!merchantXMPPC.handle(context)) {
						Toast.makeText(MyVipActivity.this, getString(R.string.vip_del_fian), Toast.LENGTH_SHORT).show();
					} else {
						// 删除成功
						myVipDBHelper.cancel(SystemUtil.isStrNull(mapList.get(position - 1).get("uvid")));
						// 删除同名消息
						messageServiceDBHelper.delete(currentUserDB.getCurrentUserName(), "1", SystemUtil.isStrNull(mapList.get(position - 1).get("uvid")), SystemUtil.isStrNull(mapList.get(position - 1).get("vid")));
					}
				}
				// 刷新数据
				mapList.clear();

				// The reload uses the untrimmed box text, unlike the other reloads.
				searchTv = SystemUtil.isStrNull(tv.getText());
				myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, searchTv);
				userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
				addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, searchTv);
				// Shows the no-card text once every card is gone.
				if (mapList.size() == 0) {
					emptyView.setText(getString(R.string.no_vip));
				}

				adapter.notifyDataSetChanged();
				// Ends any refresh state that was still running.
				refreshComplete();
				dialog.dismiss();
			}
		});
		// Only entries carrying an upvid key get the button for editing the card.
		if (mapList.get(position - 1).containsKey("upvid")) {
			builder.setNeutralButton(getString(R.string.updatevip), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent();
					// Removes every "/static/" from the image path, so "/static/u/a.jpg" becomes
					// "u/a.jpg".
					intent.putExtra("imgPath", mapList.get(position - 1).get("img").toString().replace("/static/", ""));
					intent.setClass(MyVipActivity.this, UserAddVIPInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			});
		}
		// Cancel only closes the dialog.
		builder.setNegativeButton(getString(R.string.negative_button).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
			}
		});
		builder.create().show();

	}
}
