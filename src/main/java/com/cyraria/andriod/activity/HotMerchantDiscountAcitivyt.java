/*
 * Shows a swipeable gallery of hot merchant discount images and keeps a local SQLite copy of them.
 * The activity starts on a loading layout, opens the database helpers and loads cached rows into
 * mapList. If rows exist, the gallery is built from their "hotimgsrc" values; if none exist, the
 * server is asked through HotDiscountXMPPClient. The server is also asked when
 * TimerRefresh.refresh returns true. Replies reach AllDiscountHandler, which saves them, reloads
 * mapList from the database and rebuilds the gallery. mapList is shared by these paths, and
 * LoadMapList and GetMapList guard it with a one-permit semaphore.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.HotDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.HotDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantDiscountListPacket;
import com.cyraria.openfire.model.MerchantDiscount;

import dalvik.system.VMRuntime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class HotMerchantDiscountAcitivyt extends BaseActivity {

	protected static final int REFRESH = 0;

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	HotImageAdapter adapter;

	String[] myImageURL;

	Context context;

	ProgressBar more_address_p;

	HotDiscountDBHelper hotDiscountDBHelper;

	SystemDBhelper systemDBhelper;

	TextView tv;

	/**
	 * One map per stored discount row, filled by hotDiscountDBHelper.loadAll; the keys read here
	 * are "hotimgsrc", "mcid" and "hot".
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	/**
	 * While true, each gallery rebuild creates a new adapter; if false, that rebuild keeps the
	 * current adapter and sets the flag back to true.
	 */
	boolean isDestroy = true;

	boolean isFinish = true;

	GalleryFlow galleryFlow;

	Semaphore semaphore = new Semaphore(1);

	public void onCreate(Bundle savedInstanceState) {
		VMRuntime.getRuntime().setTargetHeapUtilization(
				TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(10 * 1024 * 1024);
		// Window features must be requested before any setContentView call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The loading layout stays up until there is data; init swaps in the gallery layout when
		// the cache is not empty.
		setContentView(R.layout.loading);
		context = getApplicationContext();
		more_address_p = (ProgressBar) this.findViewById(R.id.more_address_p);
		tv = (TextView) this.findViewById(R.id.more_address);
		tv.setText(R.string.loading);
		more_address_p.setVisibility(View.VISIBLE);
		init();
		if (TimerRefresh.refresh(this, "3D"))
			refreshData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadMapList();
		if (mapList.size() == 0) {
			refreshData();
		}
	}

	void init() {
		hotDiscountDBHelper = new HotDiscountDBHelper(
				getApplicationContext(), "hotDiscountDBHelper", null,
				DWConstants.SQLite_VERSION);
		systemDBhelper = new SystemDBhelper(getApplicationContext(),
				"SystemDBhelper", null, DWConstants.SQLite_VERSION);
		LoadMapList();
		if (mapList.size() != 0) {
			// URLs are stored in mapList order, so a gallery position is also a mapList index,
			// which the click listener relies on.
			myImageURL = new String[mapList.size()];
			// The gallery layout must be set before initView, because initView looks up Gallery01
			// in it.
			setContentView(R.layout.layout_gallery);
			for (int i = 0; i < mapList.size(); i++) {
				myImageURL[i] = SystemUtil.isStrNull(GetMapList(i, "hotimgsrc"));
			}
			// Each image is half the screen width wide and the screen height divided by 1.5 tall;
			// a 480x800 display gives 240 by 533, with 533.33 cut to 533 by the int cast.
			if (isDestroy)
				adapter = new HotImageAdapter(this, myImageURL, getWindowManager().getDefaultDisplay().getWidth() / 2,
						(int) (getWindowManager().getDefaultDisplay().getHeight() / 1.5));
			else
				isDestroy = true;
			initView();
		} else {
			refreshData();
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void initView() {
		galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setFadingEdgeLength(0);
		Drawable sBackground = getResources().getDrawable(R.drawable.hotbg);
		galleryFlow.setBackgroundDrawable(sBackground);
		galleryFlow.setAdapter(adapter);
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mapList may have been reloaded with fewer rows since the gallery was built, so
				// the position is checked first.
				if (mapList != null && mapList.size() > position) {
					// The merchant id and the row's "hot" value are sent as a broadcast instead of
					// starting an activity directly.
					Intent intent = new Intent("NearbyDiscountActivity");
					intent.putExtra("mcid", SystemUtil.isStrNull(GetMapList(
							position, "mcid")));
					intent.putExtra("ismerchant", SystemUtil.isStrNull(GetMapList(
							position, "hot")));
					sendBroadcast(intent);
				}
			}
		});
		galleryFlow.setSelection(0);
	}

	protected void refreshData() {
		AllDiscountHandler allDiscountHandler = new AllDiscountHandler();
		HotDiscountXMPPClient merchantDiscountXMPPClient = new HotDiscountXMPPClient(0,9, allDiscountHandler);
		// handle returns false when the request could not be made; the progress bar is then
		// hidden, and the error appears in the loading text if nothing is cached, or as a toast if
		// rows exist.
		boolean isSucceed = merchantDiscountXMPPClient.handle(context);
		if(!isSucceed){
			more_address_p.setVisibility(View.GONE);
			if(mapList.size() == 0){
				tv.setText(R.string.internet_error);
			}else{
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isok = false;
		// Only the first press of Back opens parentDialog and is consumed; every other key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			parentDialog();
			isok = true;
		}
		return isok;
	}

	/**
	 * xmppCallback wraps the reply packet in a Message and sends it to this handler, so
	 * handleMessage runs on the thread that created the handler, which is the UI thread for calls
	 * from refreshData.
	 */
	class AllDiscountHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The same "data" object is cast twice: first to AndroidIQPacket to check success,
			// then to MerchantDiscountListPacket to read the list.
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				MerchantDiscountListPacket discountListPacket = (MerchantDiscountListPacket) bundle
						.getSerializable("data");
				List<MerchantDiscount> merchantDiscountList = discountListPacket
						.getMerchantDiscountList();
				for (int i = 0; i < merchantDiscountList.size(); i++) {
					MerchantDiscount merchantDiscount = merchantDiscountList.get(i);
					hotDiscountDBHelper.save(merchantDiscount);
				}
				// The gallery is rebuilt from the database instead of from the reply, so it shows
				// every stored row.
				LoadMapList();
				myImageURL = new String[mapList.size()];
				for (int j = 0; j < mapList.size(); j++) {
					myImageURL[j] = SystemUtil.isStrNull(GetMapList(j,
							"hotimgsrc"));
				}
				// With no stored rows, the loading layout stays up and shows the no-discount
				// message.
				if(myImageURL.length == 0){
					tv.setText(R.string.no_hot_discount);
					more_address_p.setVisibility(View.GONE);
				}else{
				setContentView(R.layout.layout_gallery);
					if(isDestroy)
						adapter = new HotImageAdapter(HotMerchantDiscountAcitivyt.this, myImageURL,
								HotMerchantDiscountAcitivyt.this
										.getWindowManager()
										.getDefaultDisplay().getWidth() / 2,
								(int) (HotMerchantDiscountAcitivyt.this
										.getWindowManager()
										.getDefaultDisplay()
										.getHeight() / 1.5));
				else
					isDestroy = true;
				initView();
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(HotMerchantDiscountAcitivyt.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	};

	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Clearing and refilling happen under the same permit, so GetMapList never reads a
		// half-loaded list.
		mapList.clear();
		hotDiscountDBHelper.loadAll(mapList);
		semaphore.release();
	}
	
	public Object GetMapList(int position,String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Returns the value stored under key for the row at position, or null if the row has no
		// such key.
		Object mapdata = mapList.get(position).get(key);
		semaphore.release();
		return mapdata;
	}
	
	/**
	 * Repaints galleryFlow about every 100 ms. An interrupt during sleep sets the flag again, so
	 * the loop exits after one more postInvalidate.
	 */
	class GameThread implements Runnable {

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				galleryFlow.postInvalidate();
			}
		}
	}
}
