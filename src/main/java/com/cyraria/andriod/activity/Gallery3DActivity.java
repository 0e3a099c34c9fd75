/*
 * Shows hot-discount images in a 3D gallery, reading cached rows from a local database first and
 * fetching from the server only when the cache is empty or TimerRefresh says a refresh is due.
 * onCreate fills mapList from HotDiscountDBHelper, derives myImageURL from it, then builds
 * HotImageAdapter and wires the gallery in initView. refreshData sends an XMPP request whose reply
 * comes back through AllDiscountHandler. The handler saves each discount, reloads mapList and
 * rebuilds the gallery. mapList, myImageURL and the adapter are shared by both paths, and the
 * adapter cache is cleared on pause and finish.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.jivesoftware.smack.packet.Packet;

public class Gallery3DActivity extends BaseActivity
{
	String[] myImageURL;
	HotImageAdapter adapter;
	GalleryFlow galleryFlow;
	/**
	 * Each row is keyed by "hotimgsrc", "mcid" and "name", and row i lines up with myImageURL[i]
	 * and gallery position i.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	TextView tv;
	Context context;
	protected static final int REFRESH = 0;
	/**
	 * finish sets this to false, and while it is false the next gallery build keeps the existing
	 * adapter instead of creating one, then sets the flag back to true.
	 */
	boolean isDestroy = true;
	HotDiscountDBHelper hotDiscountDBHelper;
	SystemDBhelper systemDBhelper;

	ProgressBar more_address_p;
	public void onCreate(Bundle savedInstanceState)
	{  
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(10*1024*1024);

		// Must run before any setContentView call, because Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The loading layout goes up first so tv and more_address_p exist for the loading text and
		// for the error text that refreshData may show.
		setContentView(R.layout.loading);     
		context = getApplicationContext();
		more_address_p = (ProgressBar)findViewById(R.id.more_address_p);
		tv = (TextView)findViewById(R.id.more_address);
		tv.setText(R.string.loading);
		more_address_p.setVisibility(View.VISIBLE);

		hotDiscountDBHelper = new HotDiscountDBHelper(getApplicationContext(),  "hotDiscountDBHelper", null, DWConstants.SQLite_VERSION);
		systemDBhelper = new SystemDBhelper(getApplicationContext(),  "SystemDBhelper", null, DWConstants.SQLite_VERSION);

		hotDiscountDBHelper.loadAll(mapList);
		if(mapList.size()!=0){
			myImageURL = new String[mapList.size()];
			setContentView(R.layout.layout_gallery);
			for(int i = 0;i<mapList.size();i++){
				myImageURL[i] = SystemUtil.isStrNull(mapList.get(i).get("hotimgsrc")); 
			}
			if(isDestroy == true){
				// Each item is half the screen width and the screen height divided by 1.5; a
				// 480x800 display gives 240x533.
				adapter = new HotImageAdapter(this, myImageURL ,
						getWindowManager().getDefaultDisplay().getWidth()/2,
						(int)(getWindowManager().getDefaultDisplay().getHeight()/1.5)
				);
			}else{
				isDestroy = true;
			}
			initView(); 
		}else{
			// With no cached rows the loading layout stays, and the gallery layout replaces it
			// only when the server answers with rows.
			refreshData();
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		// This check is separate from the cache check above, so with an empty cache and a refresh
		// due, refreshData runs twice.
		if(TimerRefresh.refresh(this,"3D")){
			refreshData();
		}
	}

	private void initView(){

		galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setFadingEdgeLength(0);

		Drawable sBackground = getResources().getDrawable(R.drawable.hotbg);
		galleryFlow.setBackgroundDrawable(sBackground);

		galleryFlow.setAdapter(adapter);
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The handler can clear and reload mapList, so positions are checked against its
				// current size before use.
				if(mapList==null||mapList.size()<=position)
					return;
				Intent intent = new Intent();
				intent.putExtra("mcid",  SystemUtil.isStrNull((mapList.get(position)).get("mcid")));
				intent.putExtra("name", SystemUtil.isStrNull((mapList.get(position)).get("name")));
				intent.setClass(Gallery3DActivity.this, NearbyDiscountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Starts on the middle image, so with 5 images index 2 is selected; this relies on
		// myImageURL being set before initView runs.
		galleryFlow.setSelection(myImageURL.length/2); 

	}

	class GameThread implements Runnable{

		public void run(){
			while(!Thread.currentThread().isInterrupted()){
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					Thread.currentThread().interrupt();
				}
				galleryFlow.postInvalidate();
			}
		}
	}

	/**
	 * Asks the server for discounts with the arguments 0 and 20. When handle returns false, the
	 * error replaces the loading text if no images are shown yet; otherwise a toast leaves the
	 * gallery in place.
	 */
	protected void refreshData() {
		AllDiscountHandler allDiscountHandler = new AllDiscountHandler();
		HotDiscountXMPPClient merchantDiscountXMPPClient = new HotDiscountXMPPClient(0, 20, allDiscountHandler);
		if(!merchantDiscountXMPPClient.handle(context)){
			if (myImageURL == null || myImageURL.length == 0) {
				tv.setText(R.string.internet_error);
				more_address_p.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * xmppCallback wraps the packet in a Message and posts it to this Handler, so handleMessage
	 * runs on the thread whose looper the handler was created on.
	 */
	class AllDiscountHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The same bundle entry is read first as the base packet to test success, then as the
			// list packet to get the rows.
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				MerchantDiscountListPacket discountListPacket = (MerchantDiscountListPacket)bundle.getSerializable("data");
				List<MerchantDiscount> merchantDiscountList = discountListPacket.getMerchantDiscountList();

				for(int i = 0;i<merchantDiscountList.size();i++){
					MerchantDiscount merchantDiscount = merchantDiscountList.get(i);
					hotDiscountDBHelper.save(merchantDiscount);
				}
				mapList.clear();
				// Reloading from the database after saving means the gallery shows every stored
				// row, not just the ones in this reply.
				hotDiscountDBHelper.loadAll(mapList);

				myImageURL = new String[mapList.size()];
				for(int j = 0;j<mapList.size();j++){
					myImageURL[j] = SystemUtil.isStrNull(mapList.get(j).get("hotimgsrc")); 
				}
				// A successful reply that leaves the table empty shows the no-discount message
				// instead of the gallery.
				if (myImageURL.length==0) {
					tv.setText(R.string.no_hot_discount);
					more_address_p.setVisibility(View.GONE);
				} else {
					setContentView(R.layout.layout_gallery);
					if(isDestroy == true){
						adapter = new HotImageAdapter(Gallery3DActivity.this, myImageURL ,
								getWindowManager().getDefaultDisplay().getWidth()/2,
								(int)(getWindowManager().getDefaultDisplay().getHeight()/1.5)
						);
					}else{
						isDestroy = true;
					}
					initView();
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if (myImageURL == null || myImageURL.length == 0) {
				tv.setText(R.string.internet_error);
				more_address_p.setVisibility(View.GONE);
			} else {
				Toast.makeText(Gallery3DActivity.this, getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The packet is cast to Serializable, which only works for packet types that implement
			// it.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

	}
	@Override
	public void finish() {
		// After the system finish, the adapter's cache is released and isDestroy is cleared so
		// that a later gallery build reuses the current adapter.
		super.finish();
		isFinish = false;
		if(adapter!=null){
			adapter.cleanCache();
		}
		isDestroy = false;
	}
	@Override
	protected void onPause() {
		// The image cache is also released whenever the activity leaves the foreground, not only
		// on finish.
		super.onPause();
		if(adapter!=null){
			adapter.cleanCache();
		}
	}
	boolean isFinish  = true;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

}
