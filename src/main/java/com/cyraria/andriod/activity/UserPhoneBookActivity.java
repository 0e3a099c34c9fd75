/*
 * Lists the device's mobile contacts in an A–Z indexed list and, depending on the "type" extra,
 * sends the chosen contact a message by SMS or an XMPP request. In onCreate a background looper
 * thread pages the current user's phone-book entries from the server 20 rows at a time and saves
 * them in userPhoneBookDBHelper. A contacts query then fills the shared list and tags each number
 * with the id stored for it in that table. resultHandler on the main thread then installs
 * ListAdapter, which also builds the letter index used by the side letter bar and the floating
 * overlay. A row tap either opens an SMS composer or confirms and sends an XMPP request, and the
 * reply goes to one of the inner Handler classes created on the main thread.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FriendRecommendDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.RosterDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPayDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPhoneBookDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.andriod.xmpp.PhoneBookXMPPClient;
import com.cyraria.andriod.xmpp.UserProfileXMPPClient;
import com.cyraria.andriod.xmpp.UserRecommendXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.PhoneBookListPacket;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.andriod.xmpp.packet.VCardPacket;
import com.cyraria.openfire.model.User;
import com.cyraria.openfire.model.UserContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class UserPhoneBookActivity extends Activity {
	/**
	 * Runs the phones-table query started in getPhoneLookOne, and its result arrives in
	 * MyAsyncQueryHandler.onQueryComplete.
	 */
	private AsyncQueryHandler asyncQuery;
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String SORT_KEY = "sort_key";
	private static final String CUID = "cuid";
	/**
	 * The current user's id as text. It is the owner key for every countcid lookup and sava call
	 * on userPhoneBookDBHelper.
	 */
	private String struid;

	/**
	 * These helpers are static and are reassigned in each onCreate, so the latest instance of this
	 * activity sets the shared values.
	 */
	private static UserPhoneBookDBHelper userPhoneBookDBHelper;
	private static CurrentUserDBHelper currentUserDBHelper;
	private static RosterDBHelper rosterDBHelper;
	private BaseAdapter adapter;
	private ListView personList;
	private TextView overlay; // 对话框首字母textview
	private MyLetterListView letterListView;// A-Z listview
	private OverlayThread overlayThread; // 显示首字母对话框
	private WeakHashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	/**
	 * The looper of the background thread started in onCreate. It is volatile because that thread
	 * writes it and onDestroy reads it on the main thread.
	 */
	private volatile Looper phonebookLooper;
	Context context;
	String selectedCuid;
	String phone;
	String ouid;
	TextView textview;
	ProgressDialog proDialog;
	String upid;
	String userUid;
	int uid;
	String endtime = "";
	String merchantinfo = "";
	String type;// 消息类型
	String username = "";
	String uvid;
	ShareHandler shareHandler;
	User user = null;
	/**
	 * The request code passed with every SMS compose intent launched from the click listener.
	 */
	int INTENT_REQUEST_SENDSMS = 0;
	UserContact userContact;
	/**
	 * Server paging window: the first request asks for rows 0 to 19 (endRow = 0 + 20 - 1), and
	 * each full page moves both bounds up by 20.
	 */
	private final int stepSize = 20;
	private int startRow = 0;
	private int endRow = startRow + stepSize - 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebookmain);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any of these extras may be absent, leaving the field null. Only merchantinfo is
			// reset to empty text, because it is concatenated into SMS bodies.
			endtime = extras.getString("endtime");
			merchantinfo = extras.getString("merchantinfo");
			if (merchantinfo == null) {
				merchantinfo = "";
			}
			upid = extras.getString("upid");
			type = extras.getString("type");
			uvid = extras.getString("uvid");
			userUid = extras.getString("uid");
		}
		context = getApplicationContext();
		// 加入数据库管理
		userPhoneBookDBHelper = new UserPhoneBookDBHelper(
				getApplicationContext(), "userPhoneBookDBHelper", null,
				DWConstants.SQLite_VERSION);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		// struid must be set before the background thread starts, because every cuid lookup and
		// save keys on it.
		struid = Integer.toString(currentUserDBHelper.getCurrentUid());
		// 好友列表
		rosterDBHelper = new RosterDBHelper(getApplicationContext(),
				"rosterDBHelper", null, DWConstants.SQLite_VERSION);
		// 使用ListView，在oncreat()中接受onItemclicklistener()
		personList = (ListView) findViewById(R.id.list_view);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		textview = (TextView) findViewById(R.id.empty);
		textview.setHeight((int) getResources().getDimension(
				R.dimen.pop_menu_magine));
		// Created on the main thread, so onQueryComplete and the fallback getPhoneLookTwo run on
		// the main thread.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		alphaIndexer = new WeakHashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay is added through the parent activity's WindowManager, so onDestroy removes
		// it through the same one.
		initOverlay();

		// A thread with its own Looper. The GetPhonebookHandler created inside
		// getUserYouHuiXingSize binds to this looper, so server replies and the following page
		// requests are handled on this thread.
		new java.lang.Thread() {
			public void run() {
				// prepare must come before any Handler is created on this thread, and loop blocks
				// here until onDestroy calls quit.
				Looper.prepare();
				phonebookLooper = Looper.myLooper();
				getUserYouHuiXingSize();
				super.run();
				Looper.loop();
			}
		}.start();

		personList.setOnItemClickListener(phoneBookItme);

	}

	@Override
	protected void onDestroy() {
		// Ends the paging thread's loop. If onCreate's thread has not reached prepare yet, the
		// field is still null and nothing is quit.
		if (phonebookLooper != null) {
			phonebookLooper.quit();
		}
		// Drops a pending hide so it cannot run on the overlay after it is removed from the
		// window.
		handler.removeCallbacks(overlayThread);
		WindowManager windowManager = (WindowManager) getParent()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	// 异步查询联系人电话，按sort_key排序
	public void getPhoneLookOne() {
		// The phones data URI returns one row per phone number, carrying the contact's name and
		// sort key.
		Uri uri = Uri
				.parse("content://com.android.contacts/data/phones");
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, SORT_KEY };
		// The projection order fixes the column indexes read in onQueryComplete: 1 name, 2 number,
		// 3 sort key.
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	// 逐个联系人查询电话号码
	public void getPhoneLookTwo() {
		// Synchronous fallback that runs on the calling thread. Its entries carry no SORT_KEY, so
		// getAlpha files every row under "#".
		ContentResolver cr = getContentResolver();
		String orderBy = "display_name COLLATE LOCALIZED ASC";
		Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null,
				orderBy);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				ContentValues cv = new ContentValues();
				cursor.moveToPosition(i);
				String contactId = cursor.getString(cursor.getColumnIndex("_id")); // 获取联系人ID
				int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				String name = cursor.getString(nameFieldColumnIndex);// 获取联系人姓名
				// 根据联系人的ID获取此人的电话号码
				Cursor phone = cr.query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = " + contactId, null, null);
				String strPhoneNumber = "";
				// 每个联系人可能有多个电话号码，这里只取第一个
				if (phone != null) {
					if (phone.moveToFirst()) {
						phone.moveToPosition(0);
						// "data1" is the column that Phone.NUMBER names in the phones table.
						strPhoneNumber = phone.getString(phone.getColumnIndex("data1"));// 获取联系人的电话号码
					}
					phone.close();
				}
				// A leading "+86" is dropped, for example "+8613812345678" becomes "13812345678",
				// before the lookup and the mobile check below.
				if (strPhoneNumber.startsWith("+86")) {
					cv.put(NAME, name);
					cv.put(NUMBER, strPhoneNumber = strPhoneNumber.substring(3));
				} else {
					cv.put(NAME, name);
					cv.put(NUMBER, strPhoneNumber);
				}
				// A positive countcid result is stored as the CUID. Otherwise CUID is "0", which
				// hides the cuid view in getView and chooses the SMS path in the click listener.
				if (userPhoneBookDBHelper.countcid(struid, strPhoneNumber) > 0) {
					cv.put(CUID, userPhoneBookDBHelper.countcid(
							struid, strPhoneNumber));
				} else {
					cv.put(CUID, "0");
				}
				// Numbers that fail isMobileNO are dropped, so landlines and numbers with other
				// country codes never reach the list.
				if (isMobileNO(strPhoneNumber)) {
					list.add(cv);
				}
			}
			// Message 0 installs the adapter, and message 1 shows the error text in the empty
			// view.
			if (list.size() > 0) {
				resultHandler.sendEmptyMessage(0);
			} else {
				resultHandler.sendEmptyMessage(1);
			}
			cursor.close();
		} else {
			resultHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * One list shared by both lookups, the adapter and the click listener. Row positions in the
	 * ListView index straight into it.
	 */
	List<ContentValues> list = new ArrayList<ContentValues>();

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * An empty or null cursor falls back to the per-contact query. If rows exist but none is a
		 * mobile number, message 1 shows the error text.
		 */
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);
					// Column indexes follow the projection built in getPhoneLookOne.
					String name = cursor.getString(1); // 姓名
					String number = cursor.getString(2);// 电话号码
					String sortKey = cursor.getString(3);// 排序字母
					if (number.startsWith("+86")) {
						cv.put(NAME, name);
						cv.put(NUMBER, number = number.substring(3));
						cv.put(SORT_KEY, sortKey);
					} else {
						cv.put(NAME, name);
						cv.put(NUMBER, number);
						cv.put(SORT_KEY, sortKey);
					}
					// The same cuid tagging as in getPhoneLookTwo, applied to the number after any
					// "+86" is stripped.
					if (userPhoneBookDBHelper.countcid(struid, number) > 0) {
						cv.put(CUID, userPhoneBookDBHelper.countcid(
								struid, number));
					} else {
						cv.put(CUID, "0");
					}
					if (isMobileNO(number)) {
						list.add(cv);
					}
				}
				if (list.size() > 0) {
					resultHandler.sendEmptyMessage(0);
				} else {
					resultHandler.sendEmptyMessage(1);
				}
			} else {
				getPhoneLookTwo();
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so both lookups can post to it
	 * and the view updates still run on the main thread.
	 */
	Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setAdapter(list);
				break;
			case 1:
				textview.setText(getString(R.string.book_friend_error));
				break;
			}
		}
	};

	/**
	 * Each call builds a new ListAdapter, and its constructor rebuilds alphaIndexer and sections
	 * from the list.
	 */
	private void setAdapter(List<ContentValues> list) {
		adapter = new ListAdapter(this, list);
		personList.setAdapter(adapter);
	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ContentValues> list;

		public ListAdapter(Context context, List<ContentValues> list) {

			this.inflater = LayoutInflater.from(context);
			this.list = list;
			// Replaces the index read by LetterListViewListener. For sort keys "an", "bo", "bu"
			// the result is {A:0, B:1}, sections[0]="A", sections[1]="B" and sections[2]=null.
			alphaIndexer = new WeakHashMap<String, Integer>();
			// sections has one slot per row. Only the first row of each letter group gets a value,
			// so it is indexed by row position, not by letter order.
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getAsString(SORT_KEY));
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
						.getAsString(SORT_KEY)) : " ";
				// A new letter starts a group. Row 0 always starts one, because its previous
				// letter is " ", which getAlpha never returns.
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getAsString(SORT_KEY));
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row's ViewHolder so findViewById runs only when a row is first
			// inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.cuid = (TextView) convertView.findViewById(R.id.cuid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = list.get(position);
			holder.name.setText(cv.getAsString(NAME));
			holder.number.setText(cv.getAsString(NUMBER));
			// The CUID is stored either as an int from countcid or as the string "0". getAsString
			// turns an int such as 5 into "5", so only untagged rows hide the view.
			if (cv.getAsString(CUID).equals("0")) {
				holder.cuid.setVisibility(View.GONE);
			} else {
				holder.cuid.setVisibility(View.VISIBLE);
			}

			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(position).getAsString(
					SORT_KEY));
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).getAsString(SORT_KEY)) : " ";
			// Uses the same first-of-group rule as the constructor, so the letter header appears
			// above the first row of each letter.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// Hides the empty-state text once any row is drawn.
			textview.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView number;
			TextView cuid;
		}

	}

	/**
	 * The overlay is a separate application window flagged not focusable and not touchable, so
	 * touches pass through to the list beneath it.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getParent()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Returns the upper-cased first character when it is an ASCII letter, and "#" otherwise. For
	 * example "zhang" gives "Z", while null, blank text or a leading digit or Han character gives
	 * "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no group in alphaIndexer are ignored. For a letter that has a group,
			// the position is that group's first row, and sections at that position holds the same
			// letter.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before reposting restarts the timer, so the overlay
				// disappears 1.5 s after the last letter touched.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests one page (startRow to endRow) of the current user's phone-book entries, and the
	 * reply goes to GetPhonebookHandler. When handle returns false, the device contacts load
	 * straight away without server tags.
	 */
	public void getUserYouHuiXingSize() {
		GetPhonebookHandler getPhonebookHandler = new GetPhonebookHandler();
		PhoneBookXMPPClient phoneBookXMPPClient = new PhoneBookXMPPClient(
				currentUserDBHelper.getCurrentUid(), startRow, endRow,
				getPhonebookHandler);
		boolean result = phoneBookXMPPClient.handle(context);
		if (!result) {
			getPhoneLookOne();
		}
	}

	/**
	 * Shows a confirmation dialog. On confirm it opens a cancelable progress dialog before
	 * sending, and the reply handler dismisses it.
	 */
	private void showDailogMessage(String title, String message,
			final String protitle, final String promsg,
			final XMPPCallbackInterface callBackHandler) {
		new AlertDialog.Builder(getParent())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								proDialog = ProgressDialog.show(getParent(),
										protitle, promsg, true, true);
								sendXMPPClientMessage(callBackHandler);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Sends the selected phone, upid, selectedCuid and the numeric type. type must be integer text
	 * here, because Integer.parseInt throws NumberFormatException otherwise.
	 */
	private void sendXMPPClientMessage(XMPPCallbackInterface callBackHandler) {
		UserRecommendXMPPClient userRecommendXMPPClient = new UserRecommendXMPPClient(
				currentUserDBHelper.getCurrentUid(), phone, upid,
				selectedCuid, Integer.parseInt(type), callBackHandler);
		boolean result = userRecommendXMPPClient.handle(context);
		if (!result) {
			Toast.makeText(UserPhoneBookActivity.this,
					getString(R.string.internet_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * With a type extra, a tap sends to the tapped contact. Type "8", "2", "7" and the remaining
	 * types each pick their own message text and reply handler. Without a type, the tap opens the
	 * detail page for untagged contacts.
	 */
	OnItemClickListener phoneBookItme = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			selectedCuid = SystemUtil.isStrNull(list.get(position).get(CUID));
			phone = SystemUtil
					.isStrNull(list.get(position).get(NUMBER));
			if (type != null) {
				// 当前用户不能推荐给自己
				if (!Integer.toString(currentUserDBHelper.getCurrentUid())
						.equals(selectedCuid)) {

					// 赠送消费折扣
					if (type != null && type.equals("8")) {
						// 短信赠送
						if ("0".equals(selectedCuid)) {
							String body = getString(R.string.prizeinfo)
									+ merchantinfo
									+ getString(R.string.prizeinfo1);
							Uri smsToUri = Uri.parse("smsto:" + phone);
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							mIntent.putExtra("sms_body", body);
							mIntent.putExtra("exit_on_sent", true);
							startActivityForResult(mIntent,
									INTENT_REQUEST_SENDSMS);
							PriseHandler priseHandler = new PriseHandler();
							sendXMPPClientMessage(priseHandler);
						} else {
							// Tagged contacts go through the confirmation dialog. username is ""
							// here unless GetUserUidHandler has set it.
							PriseHandler priseHandler = new PriseHandler();
							showDailogMessage(
									getString(R.string.discount_deliver),
									getString(R.string.discount_deliver_friend)
											+ username + "?",
									getString(R.string.sending),
									getString(R.string.please_later),
									priseHandler);
						}

					} else {
						// 赠送VIP
						if (type != null && type.equals("2")) {
							// 短信赠送
							if ("0".equals(selectedCuid)) {

								String body = getString(R.string.vipinfo)
										+ merchantinfo
										+ getString(R.string.vipinfo1);
								Uri smsToUri = Uri.parse("smsto:" + phone);
								Intent mIntent = new Intent(Intent.ACTION_SENDTO,
										smsToUri);
								mIntent.putExtra("sms_body", body);
								mIntent.putExtra("exit_on_sent", true);
								startActivityForResult(mIntent,
										INTENT_REQUEST_SENDSMS);
								SendResResult sendResResult = new SendResResult();
								sendXMPPClientMessage(sendResResult);
							} else {
								SendResResult sendResResult = new SendResResult();
								showDailogMessage(
										getString(R.string.discount_deliver),
										getString(R.string.discount_deliver_friend)
												+ username + "?",
										getString(R.string.sending),
										getString(R.string.please_later),
										sendResResult);
							}
						}
						// 赠送卖家信息
						else if (type.equals("7")) {
							// 短信推荐
							if ("0".equals(selectedCuid)) {

								String body = getString(R.string.buyinfo)
										+ merchantinfo + endtime
										+ getString(R.string.buyinfo1);
								Uri smsToUri = Uri.parse("smsto:" + phone);
								Intent mIntent = new Intent(Intent.ACTION_SENDTO,
										smsToUri);
								mIntent.putExtra("sms_body", body);
								mIntent.putExtra("exit_on_sent", true);
								startActivityForResult(mIntent,
										INTENT_REQUEST_SENDSMS);
								UserGingHandler userRecommendHandler = new UserGingHandler();
								sendXMPPClientMessage(userRecommendHandler);
							} else {
								UserGingHandler userRecommendHandler = new UserGingHandler();
								showDailogMessage(
										getString(R.string.discount_deliver),
										getString(R.string.discount_deliver_friend)
												+ username + "?",
										getString(R.string.sending),
										getString(R.string.please_later),
										userRecommendHandler);
							}
						}
						// 优惠推荐和赠送方案
						else {
							if ("0".equals(selectedCuid)) {
								String body = "";
								// Types "1" and "3" share the VIP text. Any type not named here
								// sends an empty SMS body.
								if (type.equals("0")) {

									body = getString(R.string.phoneinfo)
											+ merchantinfo
											+ getString(R.string.deadline1)
											+ endtime
											+ getString(R.string.phoneinfo1);
								} else if (type.equals("1")) {

									body = getString(R.string.vipinfo)
											+ merchantinfo
											+ getString(R.string.vipinfo1);
								} else if (type.equals("3")) {

									body = getString(R.string.vipinfo)
											+ merchantinfo
											+ getString(R.string.vipinfo1);
								} else if (type.equals("4")) {

									body = getString(R.string.postersinfo)
											+ merchantinfo
											+ getString(R.string.deadline)
											+ endtime
											+ getString(R.string.postersinfo1);
								}

								else if (type.equals("6")) {
									body = getString(R.string.buyinfo)
											+ merchantinfo
											+ getString(R.string.buyinfo1);
								}

								Uri smsToUri = Uri.parse("smsto:" + phone);
								Intent mIntent = new Intent(Intent.ACTION_SENDTO,
										smsToUri);
								mIntent.putExtra("sms_body", body);
								mIntent.putExtra("exit_on_sent", true);
								startActivityForResult(mIntent,
										INTENT_REQUEST_SENDSMS);
								UserRecommendHandler userRecommendHandler = new UserRecommendHandler();
								sendXMPPClientMessage(userRecommendHandler);
							} else {
								UserRecommendHandler userRecommendHandler = new UserRecommendHandler();
								showDailogMessage(
										getString(R.string.discount_recommend),
										getString(R.string.discount_recommend_friend)
												+ username + "?",
										getString(R.string.recommending),
										getString(R.string.please_later),
										userRecommendHandler);
							}
						}
					}
				} else {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.recommend_error), Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// In browse mode, a tapped row opens the detail page only when its CUID is "0".
				// Tagged rows do nothing.
				if ("0".equals(selectedCuid)) {
					Intent intent = new Intent();
					intent.putExtra("bookName", SystemUtil.isStrNull(list
							.get(position).get(NAME)));
					intent.putExtra("bookPhone", SystemUtil.isStrNull(list
							.get(position).get(NUMBER)));
					intent.setClass(UserPhoneBookActivity.this,
							UserPhoneDetailViewActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Handles a profile reply. If it names a user, it stores the username and requests that user's
	 * full profile with RosterInfoHandler as the callback.
	 */
	class GetUserUidHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			UserProfilePacket userProfilePacket = (UserProfilePacket) bundle
					.getSerializable("data");
			User user = userProfilePacket.getUser();
			if (user == null) {
				Toast.makeText(UserPhoneBookActivity.this, "没找到用户",
						Toast.LENGTH_SHORT).show();
			} else {
				username = user.getUsername();
				RosterInfoHandler callbackHandler = new RosterInfoHandler();
				UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(
						username, callbackHandler, 0);
				boolean result = userProfileXMPPClient
						.handle(UserPhoneBookActivity.this.context);
				if (!result) {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Passes a UserProfilePacket into this Handler's queue as the serialized "data" entry, so
		 * handleMessage runs on the thread that created the handler. Other packet types are
		 * ignored.
		 */
		@Override
		public void xmppCallback(Packet packet) {
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				this.sendMessage(msg);
			}
		}
	}

	/**
	 * Saves a returned user profile to the roster table. For a VCardPacket it stores any base64
	 * image under username and opens the check-in page for that user.
	 */
	class RosterInfoHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserProfilePacket userProfilePacket = (UserProfilePacket) msg
					.getData().getSerializable("data");
			user = userProfilePacket.getUser();
			rosterDBHelper.save(user);
		}

		@Override
		public void xmppCallback(Packet packet) {
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				this.sendMessage(msg);
			} else if (packet instanceof VCardPacket) {
				String image = ((VCardPacket) packet).getImage_base64();
				if (image != null) {
					rosterDBHelper.setRosterImgage(username, image);
				}
				// 跳转到用户签到页面
				Intent intent = new Intent();
				intent.setClass(UserPhoneBookActivity.this,
						UserCheckinsActivity.class);
				// uid is an int field with no assignment in this class, so this extra carries 0.
				intent.putExtra("uid", uid);
				intent.putExtra("username", username);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}

	/**
	 * 删除好友
	 * 
	 */
	public void deleteFriend() {
		// When at least one local entry exists for upid and the current user, the server delete is
		// issued for loadoid(upid). The local row is removed as soon as handle returns true,
		// because this request has no reply callback.
		FriendRecommendDBHelper friendRecommendDBHelper = new FriendRecommendDBHelper(
				getApplicationContext(), "friendrecommendDBHelper", null,
				DWConstants.SQLite_VERSION);
		if (friendRecommendDBHelper.loadoid(upid, currentUserDBHelper
				.getCurrentUid()) >= 1) {
			DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(
					friendRecommendDBHelper.loadoid(upid), "DeleteRecommend",
					null);
			boolean result = merchantXMPPC.handle(context);
			if (result) {
				friendRecommendDBHelper.delById(Integer
						.toString(friendRecommendDBHelper.loadoid(upid)));
			} else {
				Toast.makeText(context, getString(R.string.classify_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reply handler for the recommendation types. A packet that reports success but carries an
	 * XMPP error shows the failure toast, and a packet that does not report success shows nothing.
	 */
	class UserRecommendHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (androidIQPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.recommend_fail), Toast.LENGTH_LONG)
							.show();
				} else {
					// The success toast and share dialog appear only for tagged contacts. The SMS
					// path finishes silently.
					if (!"0".equals(selectedCuid)) {
						Toast.makeText(
								UserPhoneBookActivity.this,
								getString(R.string.opeartion_recomend_success),
								Toast.LENGTH_LONG).show();
						shareHandler = ShareHandler.getInstance(
								UserPhoneBookActivity.this, bundle, 1);
					}
				}

			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Marks the bundle with "error" when the packet carries an XMPPError, so handleMessage
			// can tell a delivered-but-rejected reply from a clean one.
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/**
	 * Reply handler for type "7". On success it cancels upid in the pay-discount table, removes
	 * the related recommendation through deleteFriend, and opens the share dialog.
	 */
	class UserGingHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (androidIQPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.discount_deliver_fail),
							Toast.LENGTH_LONG).show();
				} else {
					UserPayDiscountDBHelper userPayDiscountDBHelper = new UserPayDiscountDBHelper(
							getApplicationContext(), "userPayDiscountDBHelper",
							null, DWConstants.SQLite_VERSION);
					userPayDiscountDBHelper.cancel(upid);
					deleteFriend();
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.discount_deliver_success),
							Toast.LENGTH_LONG).show();
					shareHandler = ShareHandler.getInstance(
							UserPhoneBookActivity.this, bundle, 1);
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
			this.sendMessage(msg);
		}
	}

	/**
	 * Reply handler for type "8". On success it shares, cleans up the recommendation and the prize
	 * row, and returns to the screen held in DWConstantVariable.isClass.
	 */
	class PriseHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}

			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (androidIQPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.discount_deliver_fail),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.discount_deliver_success),
							Toast.LENGTH_LONG).show();
					UserPrizeDBHelper userPrizeDBHelper = new UserPrizeDBHelper(
							getApplicationContext(), "userPrizeDBHelper", null,
							DWConstants.SQLite_VERSION);
					shareHandler = ShareHandler.getInstance(
							UserPhoneBookActivity.this, bundle, 1);
					deleteFriend();
					Intent intent = new Intent();
					// The target class is read before isClass is reset to MainPageTabActivity
					// below, so the reset affects only later navigations.
					intent.setClass(UserPhoneBookActivity.this,
							DWConstantVariable.isClass).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (DWConstantVariable.isClass == FriendRecommendActivity.class) {
						intent.putExtra("ispush", "true");
					}
					userPrizeDBHelper.deleteByupid(
							currentUserDBHelper.getCurrentUserName(), upid);
					// isDeliverPrize and the isClass reset are global flags for the screens that
					// run next, and finish then closes this list.
					DWConstantVariable.isDeliverPrize = true;
					DWConstantVariable.isClass = MainPageTabActivity.class;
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
			this.sendMessage(msg);
		}
	}

	/**
	 * Reply handler for type "2". On success it cancels upid in the VIP table, shares, cleans up
	 * the recommendation and returns to the screen held in DWConstantVariable.isClass.
	 */
	class SendResResult extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (androidIQPacket.isSucceed()) {
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.discount_deliver_fail),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserPhoneBookActivity.this,
							getString(R.string.discount_deliver_success),
							Toast.LENGTH_LONG).show();
					MyVipDBHelper uservipDBHelper = new MyVipDBHelper(
							UserPhoneBookActivity.this, "uservipDBHelper",
							null, DWConstants.SQLite_VERSION);
					uservipDBHelper.cancel(upid);
					shareHandler = ShareHandler.getInstance(
							UserPhoneBookActivity.this, bundle, 1);
					deleteFriend();
					Intent intent = new Intent();
					intent.setClass(UserPhoneBookActivity.this,
							DWConstantVariable.isClass).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (DWConstantVariable.isClass == FriendRecommendActivity.class) {
						intent.putExtra("ispush", "true");
					}
					DWConstantVariable.isClass = MainPageTabActivity.class;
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
			this.sendMessage(msg);
		}
	}

	/**
	 * Handles each server page on the paging thread: it saves every phone-to-cuid pair, then
	 * fetches the next page or moves on to the device contacts.
	 */
	class GetPhonebookHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// A failed reply stops the paging and goes straight to the device contacts.
			if (androidIQPacket.isSucceed()) {
				PhoneBookListPacket phoneBookListPacket = new PhoneBookListPacket();
				phoneBookListPacket = (PhoneBookListPacket) bundle
						.getSerializable("data");
				List<UserContact> phoneList = phoneBookListPacket
						.getUserContactDiscount();
				if (phoneList.size() != 0) {
					for (int i = 0; i < phoneList.size(); i++) {
						userContact = phoneList.get(i);
						userPhoneBookDBHelper.sava(struid,
								SystemUtil.isStrNull(userContact.getPhone()),
								SystemUtil.isStrNull(userContact.getCuid()));
					}
				}
				// A page shorter than 20 rows is the last one. For 45 entries the pages hold 20,
				// 20 and 5, and the third starts the contacts query. For exactly 40 entries, an
				// empty third page ends the paging.
				if (phoneList.size() < stepSize) {
					getPhoneLookOne();
				} else {
					startRow = startRow + stepSize;
					endRow = endRow + stepSize;
					getUserYouHuiXingSize();
				}
			} else {
				getPhoneLookOne();
			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			// Unlike the send handlers, this forwards every packet type without an error marker,
			// and handleMessage casts it to AndroidIQPacket.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/**
	 * Accepts eleven-digit numbers beginning with 13, 15 or 18, with some digits after 15 and 18
	 * excluded. For example "13812345678" matches, while "+8613812345678" does not, so callers
	 * strip the prefix first.
	 */
	public boolean isMobileNO(String mobiles) {

		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

		Matcher matcher = pattern.matcher(mobiles);

		System.out.println(matcher.matches() + "---");

		return matcher.matches();

	}
}
