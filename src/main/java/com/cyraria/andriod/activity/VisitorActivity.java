/*
 * Shows the visitors and the current manor for one place, given by latitude, longitude and address
 * name in the launching extras. Cached rows are read from local SQLite helpers first, and the
 * server is asked over XMPP only when the cache is empty or the user refreshes. Each XMPP reply
 * reaches a Handler subclass, which posts it to the thread the handler was created on. Visitor
 * replies are saved to the database, and the list is then rebuilt from the database. The paging
 * window pageStart..pageEnd is moved forward before each visitor request and moved back on
 * failure. The check-in button posts a notice and, on success, clears the cached data and reloads
 * it.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.AddressManorDBHelper;
import com.cyraria.andriod.activity.db.helper.NearbyNoticeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserCheckinsDBHelper;
import com.cyraria.andriod.activity.db.helper.VisitorNewsDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.AddressDynamicXMPPClient;
import com.cyraria.andriod.xmpp.UserCheckinXMPPClient;
import com.cyraria.andriod.xmpp.UserProfileXMPPClient;
import com.cyraria.andriod.xmpp.VisitorXMPPClient;
import com.cyraria.andriod.xmpp.packet.AddressDynamicPacket;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.VisitorListPacket;
import com.cyraria.openfire.model.Dynamic;
import com.cyraria.openfire.model.Notice;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class VisitorActivity extends BaseActivity {

	/**
	 * Binds visitorMapList to the list rows. The keys "user_avatar", "user_name", "user_notice"
	 * and "user_create" map, in that order, to the row's view ids.
	 */
	UserAvatarAdapter adapter;
	Context context;
	EditText edtInput;
	private File cacheDir;
	TextView tvManor;
	/**
	 * Always refilled from visitorNewsDBHelper and never appended to directly from server replies,
	 * so it mirrors what is stored for this place.
	 */
	ArrayList<WeakHashMap<String, Object>> visitorMapList = new ArrayList<WeakHashMap<String, Object>>();
	VisitorNewsDBHelper visitorNewsDBHelper;
	final int stub_id = R.drawable.default_avatar;
	AddressManorDBHelper addressManorDBHelper;
	ImageView address_manor_avatar;
	String location;
	double longitude;
	double latitude;
	String addressname;
	Field field;

	/**
	 * Set only by a pull-down refresh. The next successful visitor reply resets it and calls
	 * clearData once before saving the new rows.
	 */
	boolean isRefresh = false;
	/**
	 * pageStart and pageEnd form an inclusive window of pageSize rows: 0..9 first, then 10..19.
	 */
	int pageStart = 0;
	int pageEnd = 9;
	int pageSize = 10;

	PullToRefreshListView lv;
	ShareHandler shareHandler;
	EmptyView emptyView;

	String aid;

	/**
	 * The Looper of the background avatar thread. It is volatile because that thread writes it and
	 * the UI thread reads it to quit.
	 */
	private volatile Looper avatarLooper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this runs ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
			addressname = bundle.getString("addressname");
			location = bundle.getString("location");
			aid = bundle.getString("aid");

			// Without an address name no layout is set and no data is loaded.
			if (addressname != null) {
				addressManorDBHelper = new AddressManorDBHelper(
						getApplicationContext(), "addressManorDBHelper", null,
						DWConstants.SQLite_VERSION);

				setContentView(R.layout.visitorinfo);

				address_manor_avatar = (ImageView) findViewById(R.id.address_manor_avatar);

				tvManor = (TextView) findViewById(R.id.address_manor_name);
				edtInput = (EditText) findViewById(R.id.message_edittext);

				// The coordinates are turned into strings to match the keys that the manor and
				// visitor helpers store.
				String manor = addressManorDBHelper.loadAll(latitude + "",
						longitude + "", addressname);
				if (manor != null && !"".equals(manor)) {
					// Sets cacheDir. Both the avatar path below and fetchDrawableOnThread depend
					// on it, and cacheDir is assigned only on this path.
					makeDirs(this, ".dwcache/avatars");
					tvManor.setText(getString(R.string.address_manor) + manor);
					// For a manor named m1 this gives <cacheDir>/m1_avatar.jpg.
					String image_url = cacheDir + "/" + manor + "_avatar.jpg";
					File file = new File(image_url);
					if (file.exists()) {
						Bitmap bm = null;
						boolean isNull = false;
						// If decoding throws OutOfMemoryError, bm stays null, and the stub is
						// shown below.
						try {
							bm = BitmapFactory.decodeFile(image_url);
							isNull = true;
						} catch (OutOfMemoryError e) { // 抛出内存溢出异常
							if (isNull && !bm.isRecycled()) { // 判断如果图片不为空并没有被回收
								bm.recycle(); // 强制回收图片
								bm = null;
							}
						}
						// decodeFile returns null for a file it cannot decode, so that case also
						// shows the stub.
						if (bm != null) {
							address_manor_avatar.setImageBitmap(bm);
						} else {
							address_manor_avatar.setImageResource(stub_id);
						}
					} else {
						address_manor_avatar.setImageResource(stub_id);

						// The stub stays in place until the background fetch delivers the avatar
						// through its handler.
						fetchDrawableOnThread(manor, address_manor_avatar);
					}
				} else {
					tvManor.setText(getString(R.string.address_no_manor));
					address_manor_avatar.setImageResource(stub_id);
				}

				lv = (PullToRefreshListView) findViewById(R.id.visitorlist);

				Button btnCheckin = (Button) findViewById(R.id.btn_checkin);
				btnCheckin.setText("   " + getString(R.string.address_checkin) + "    ");
				btnCheckin.setOnClickListener(onClickListener);

				adapter = new UserAvatarAdapter(this, visitorMapList,
						R.layout.vlist, new String[] { "user_avatar",
								"user_name", "user_notice", "user_create" },
						new int[] { R.id.user_avatar, R.id.user_name,
								R.id.user_notice, R.id.user_create });

				// A pull-down resets the window to the first page and flags isRefresh, so the
				// stored rows are replaced instead of added to.
				lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						pageStart = 0;
						pageEnd = 9;
						isRefresh = true;
						refreshManorData(latitude, longitude, addressname);
						refreshVisitorData(latitude, longitude, addressname);
						lv.prepareForRefresh();
					}
				});

				lv.setDivider(null);
				// The footer loads the next page with the window as it stands, because each
				// earlier request already moved it forward.
				lv.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						lv.prepareForRefresh();
						refreshManorData(latitude, longitude, addressname);
						refreshVisitorData(latitude, longitude, addressname);
					}
				});

				// Shown by the list while it has no rows. Its text switches between loading,
				// network error and no visitors.
				emptyView = new EmptyView(this, getString(R.string.loading));
				emptyView.setPadding(0, 180, 0, 0);
				addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

				lv.setEmptyView(emptyView);

				visitorNewsDBHelper = new VisitorNewsDBHelper(this,
						"visitorsDBHelper", null, DWConstants.SQLite_VERSION);

				visitorNewsDBHelper.loadAll(visitorMapList, latitude + "",
						longitude + "", addressname);
				// An empty cache shows the spinner and asks the server. Otherwise the cached rows
				// are shown, and a footer is added if they fill at least one page.
				if (visitorMapList.size() == 0) {
					setProgressBarIndeterminateVisibility(true);
					refreshManorData(latitude, longitude, addressname);
					refreshVisitorData(latitude, longitude, addressname);
				} else {
					addFooterViewByLocalData();
				}
				lv.setAdapter(adapter);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Calls the helper's refresh for this place. It is used before a refreshed first page is saved
	 * and after a successful check-in.
	 */
	private void clearData() {
		visitorNewsDBHelper.refresh(latitude + "", longitude + "", addressname);
	}
	/**
	 * The footer for loading more appears only when the local cache holds at least one full page.
	 * The next request then starts right after the cached rows; for example, 12 cached rows give a
	 * window of 12..21.
	 */
	protected void addFooterViewByLocalData() {
		if (visitorMapList.size() >= pageSize) {
			lv.addFooterView();
			pageStart = visitorMapList.size();
			pageEnd = visitorMapList.size() + pageSize - 1;
		}
	}

	/**
	 * The parameters shadow the fields of the same names. The window fields are read and changed
	 * directly.
	 */
	private void refreshVisitorData(double latitude, double longitude,
									String addressname) {
		emptyView.setText(getString(R.string.loading));

		VisitorHandler callbackHandler = new VisitorHandler();
		VisitorXMPPClient visitorXMPPClient = new VisitorXMPPClient(addressname, longitude,
				latitude, pageStart, pageEnd, callbackHandler);

		// The window moves forward right after the request is built. If 0..9 was asked for, the
		// next call asks for 10..19.
		pageStart += pageSize;
		pageEnd += pageSize;
		// A false return means no reply will arrive. The window is moved back, and the refresh UI
		// is ended here instead of in VisitorHandler.
		if (!visitorXMPPClient.handle(context)) {
			pageStart -= pageSize;
			pageEnd -= pageSize;
			if (visitorMapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(VisitorActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			}
			lv.onRefreshComplete();
			setProgressBarIndeterminateVisibility(false);
		}
	}

	private void refreshManorData(double latitude, double longitude,
			String addressname) {
		// Asks for the range 0..1, and DynamicHandler reads only the first entry as the manor.
		DynamicHandler dynamicCallbackHandler = new DynamicHandler();
		AddressDynamicXMPPClient dynamicXMPPClient = new AddressDynamicXMPPClient(
				addressname, longitude, latitude, 0, 1, dynamicCallbackHandler);
		if (!dynamicXMPPClient.handle(context)) {
			Toast.makeText(VisitorActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Check-in: input must be non-blank and at most 140 characters. Exactly 140 is accepted.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final String notice = SystemUtil.isStrNull(edtInput.getText())	;

			if (notice == null || notice.trim().length() == 0) {
				Toast.makeText(VisitorActivity.this,
						getString(R.string.input_info), Toast.LENGTH_SHORT).show();
				return;
			}

			if (notice.length() > 140) {
				Toast.makeText(VisitorActivity.this,
						getString(R.string.news_to_long), Toast.LENGTH_SHORT).show();
			} else {
				UserCheckinHandler uch = new UserCheckinHandler();
				try {
					// A positive numeric aid checks in by address id. Otherwise the check-in goes
					// by name, coordinates and location. A non-numeric aid makes parseInt throw,
					// and that lands in the catch below.
					if(aid != null && !aid.equals("") && Integer.parseInt(aid) > 0) {
						UserCheckinXMPPClient ucm = new UserCheckinXMPPClient(VisitorActivity.this.currentUserDBHelper.getCurrentUid(), 
								aid, notice, uch);
						ucm.handle(context);
					} else {
						UserCheckinXMPPClient ucm = new UserCheckinXMPPClient(VisitorActivity.this.currentUserDBHelper.getCurrentUid(), 
								addressname, longitude, latitude, notice, location, uch);
						ucm.handle(context);
					}
				} catch (Exception e) {
					Toast.makeText(VisitorActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * The handler is created on the calling thread, so the image is set there. The worker thread
	 * prepares its own Looper for the profile client, and loop() keeps it alive until
	 * quitAvatarLooper is called.
	 */
	public void fetchDrawableOnThread(final String value,
			final ImageView imageView) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageView.setImageDrawable((Drawable) message.obj);
				// Quits after the first delivered image so the worker thread can end.
				quitAvatarLooper();
			}
		};

		Thread thread = new Thread() {
			public void run() {
				try {
					Looper.prepare();
					avatarLooper = Looper.myLooper();
					UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(
							value, handler, cacheDir.getPath());
					userProfileXMPPClient.handle(context);
					Looper.loop();
				} catch (Exception e) {
					Toast.makeText(VisitorActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
		};

		thread.start();
	}

	/**
	 * Reads the field once and clears it before quitting, so a second call, from the handler and
	 * then from onDestroy, does nothing.
	 */
	private void quitAvatarLooper() {
		Looper looper = avatarLooper;
		if (looper != null) {
			avatarLooper = null;
			looper.quit();
		}
	}

	/**
	 * Uses external storage when it is mounted and the app's cache directory otherwise, and
	 * creates the folder if it is missing.
	 */
	private void makeDirs(Context context, String file) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), file);
		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	/**
	 * xmppCallback stores the packet under "data" and adds "error" when the packet has an XMPP
	 * error. handleMessage reads both on the handler's thread.
	 */
	class UserCheckinHandler extends Handler implements XMPPCallbackInterface {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			// Nothing is shown when isSucceed is false. A succeeded packet that still carries an
			// error counts as a failed check-in.
			if (iqPacket.isSucceed()){
				if("error".equals(bundle.getString("error"))){
					Toast.makeText(getApplicationContext(), VisitorActivity.this.getString(R.string.checkin_fail),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(VisitorActivity.this,
							getString(R.string.checkin_succeed), Toast.LENGTH_SHORT).show();
					shareHandler = ShareHandler.getInstance(VisitorActivity.this, bundle, 0);
					emptyView.setText(getString(R.string.loading));
					// Starts again from the first page, clears the stored visitors and requests
					// fresh manor and visitor data. It then deletes the nearby notice table and
					// calls refresh on the current user's check-in cache.
					pageStart = 0;
					pageEnd = 9;
					clearData();
					lv.prepareForRefresh();
					refreshManorData(latitude, longitude, addressname);
					refreshVisitorData(latitude, longitude, addressname);
					
					NearbyNoticeDBHelper nearbyNoticeDBHelper = new NearbyNoticeDBHelper(getApplicationContext(), "nearbyNoticeDBHelper", 
							null, DWConstants.SQLite_VERSION);
					nearbyNoticeDBHelper.deleteTable();
					
					UserCheckinsDBHelper userCheckinsDBHelper = new UserCheckinsDBHelper(getApplicationContext(), "userCheckinsDBHelper", 
							null, DWConstants.SQLite_VERSION);	
					userCheckinsDBHelper.refresh("", currentUserDBHelper.getCurrentUid());
				}
			}
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if(error != null){
				data.putString("error","error");
			}
			msg.setData(data);
			sendMessage(msg);
		}

	}
	
	/**
	 * Rows are saved one by one, and then the whole list is reloaded from the database. Every path
	 * ends the refresh indicator and hides the spinner.
	 */
	class VisitorHandler extends Handler implements XMPPCallbackInterface {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				VisitorListPacket visitorListPacket = (VisitorListPacket) bundle.getSerializable("data");
				List<Notice> visitorList = visitorListPacket.getNoticeList();
				if (isRefresh) {
					isRefresh = false;
					clearData();
				}

				for (int i = 0; i < visitorList.size(); i++) {
					Notice notice = visitorList.get(i);
					visitorNewsDBHelper.save(notice, latitude + "",
							longitude + "", addressname, location);
				}

				// A full page, such as 10 rows, keeps the footer active. Fewer, such as 7, means
				// no more data.
				if (visitorList.size() == pageSize) {
					lv.onFootRefreshComplete();
				} else {
					lv.noMoreData();
				}

				visitorMapList.clear();
				visitorNewsDBHelper.loadAll(visitorMapList, latitude + "",
						longitude + "", addressname);
				adapter.notifyDataSetChanged();

				if (visitorMapList.size() == 0) {
					emptyView.setText(getString(R.string.no_visitor));
				}

			} else {
				// Undoes the move made in refreshVisitorData. A window pushed to 10..19 after
				// asking for 0..9 goes back to 0..9, so the same page is asked for again.
				pageStart -= pageSize;
				pageEnd -= pageSize;
				if (visitorMapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(VisitorActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}

			lv.onRefreshComplete();
			setProgressBarIndeterminateVisibility(false);
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}

	}

	/**
	 * The first dynamic's non-empty user name becomes the manor. It is both shown and saved, so
	 * the next onCreate can read it from the cache.
	 */
	class DynamicHandler extends Handler implements XMPPCallbackInterface {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (!iqPacket.isSucceed()) {
				Toast.makeText(VisitorActivity.this,
						getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			} else {
				AddressDynamicPacket dynamicPacket = (AddressDynamicPacket) bundle
						.getSerializable("data");
				List<Dynamic> visitorList = dynamicPacket.getDynamicList();
				if (visitorList != null && visitorList.size() > 0
						&& visitorList.get(0).getUserName() != null
						&& !visitorList.get(0).getUserName().equals("")) {
					tvManor.setText(getString(R.string.address_manor)
							+ visitorList.get(0).getUserName());
					addressManorDBHelper.save(visitorList.get(0).getUserName(),
							latitude + "", longitude + "", addressname);
				}
			}
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	/**
	 * The adapter cache is cleaned both here and in onPause.
	 */
	@Override
	public void finish() {
		super.finish();

		if (adapter != null) {
			adapter.cleanCache();
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the avatar thread if it is still waiting in Looper.loop when the activity is
		// destroyed.
		quitAvatarLooper();
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();

		if (adapter != null) {
			adapter.cleanCache();
		}
	}
}
