/*
 * Shows a paged list of special discounts near the user's location. It places a header above a
 * pull-to-refresh list, picks a location (BaiduMapUtil.location or fixed fallback coordinates),
 * and first fills mapList from the local SQLite table. refreshData asks SpecialDiscountXMPPClient
 * for the next page, and AllDiscountHandler receives the reply on the UI thread. It saves each
 * discount to the table, then reloads mapList from the table and notifies the adapter. A
 * one-permit semaphore keeps the reload of mapList and the read by position in GetMapList from
 * overlapping.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.SpecialDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.SpecialDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.SpecialDiscountListPacket;
import com.cyraria.openfire.model.SpecialDiscount;

import dalvik.system.VMRuntime;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class SpecialDiscountActivity extends NeedLocationBaseListActivity {
	
	private static final float TARGET_HEAP_UTILIZATION = .75f;
	/**
	 * Holds one entry, set to the merchant-address string in initAll.
	 */
	CharSequence[] items = new CharSequence[1];
	Context context;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	ProgressDialog mProgressDialog;
	BDLocation myLocation;
	SpecialDiscountDBHelper specialDiscountDBHelper;
	/**
	 * One permit: LoadMapList and GetMapList each take it, so a clear-and-refill of mapList is
	 * never seen half done by a lookup.
	 */
	Semaphore semaphore=new Semaphore(1);
	SystemDBhelper systemDBhelper;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;
	TextView titleText;
	
	int selected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		
		LinearLayout myLayout=new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		listlayout=getLayoutInflater();
		View topHead=layoutinflate.inflate(R.layout.header, null);
		View list=listlayout.inflate(R.layout.merchantoutlet_pull_to_refresh, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		
		setContentView(myLayout);
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(R.string.special_discount);
		
		// Set a proper target utilization for heap memory.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
				
		myLocation = BaiduMapUtil.location;
		// A latitude or longitude of zero or below counts as no usable location.
		if (myLocation == null || myLocation.getLatitude() <= 0 || myLocation.getLongitude() <= 0) {
			// fall back to a fixed default position
			myLocation = BaiduMapUtil.getLocation(null,"22.546054", "114.025974");
		}
		
		this.initF();
		listView.setDivider(PicUtil.CreateDilverBitMap(this));
		float high=context.getResources().getDimension(R.dimen.dilverhigh); 
		listView.setDividerHeight((int)high);		
		initAll();		
	}
	
	void initAll(){
		items[0] = this.getString(R.string.merchant_address);
		// Built on every initAll call, which also runs again from onActivityResult.
		specialDiscountDBHelper = new SpecialDiscountDBHelper(this.getApplicationContext(),"specialDiscountDBHelper", null, DWConstants.SQLite_VERSION);
		systemDBhelper=new SystemDBhelper(this.getApplicationContext(),"SystemDBhelper",null,DWConstants.SQLite_VERSION);
		
		// Cached rows are loaded before the adapter is built, so the list shows them at once.
		LoadMapList();
		
		// The from and to arrays pair by index, so the "mname" value goes into R.id.mname,
		// "discountimg" into R.id.discountimg, and so on.
		adapter = new WebPicAdapter(this,mapList,
			R.layout.specialdiscountlist,
			new String[] {"mname", "title", "address","discountimg"},
			new int[] { R.id.mname, R.id.title, R.id.address,R.id.discountimg}, "merchantdiscountimg",R.drawable.default_discount
			);
		setListAdapter(adapter);		
		// An empty cache forces a network fetch. Otherwise the cached rows are shown with a
		// footer, and TimerRefresh may still ask for a fresh fetch below.
		if(mapList.size()==0){
			refreshData();
		}else{
			super.addFooterViewByLocalData();
		}	
		
		if(TimerRefresh.refresh(this, "sd")) {
			refreshData();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		// Without a location no request is sent. The message is shown and the refresh state is
		// ended right away.
		if(myLocation == null) {
			Toast.makeText(this, R.string.no_find_location, Toast.LENGTH_LONG).show();
			emptyView.setText(this.getString(R.string.no_find_location));
			refreshComplete();
		}else {
			AllDiscountHandler allDiscountHandler = new AllDiscountHandler();
			SpecialDiscountXMPPClient specialDiscountXMPPClient = new SpecialDiscountXMPPClient(myLocation.getLongitude(), 
					myLocation.getLatitude(), 0.2, pageStart, pageEnd, allDiscountHandler);
			// The client has already taken its copy of pageStart and pageEnd, so any paging change
			// made here only affects later requests.
			super.nextPage();
			// A false return means the request was not sent. The refresh indicator is ended here,
			// and the error shows as empty-view text or, when rows exist, as a toast.
			if(!specialDiscountXMPPClient.handle(context)) {
				if(mapList.size()<=0)  
					emptyView.setText(this.getString(R.string.internet_error));
				else{
					Toast.makeText(this, this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
				refreshComplete();
			}
		}
	}

	/**
	 * Created inside refreshData on the UI thread, so xmppCallback may run on any thread while
	 * handleMessage runs on the UI thread's looper.
	 */
	class AllDiscountHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {
				// The same packet read as AndroidIQPacket above is read again as a
				// SpecialDiscountListPacket to get at its list.
				SpecialDiscountListPacket discountListPacket = (SpecialDiscountListPacket)bundle.getSerializable("data");
				List<SpecialDiscount> specialDiscountList = discountListPacket.getSpecialDiscountList();	
				
				// On a pull refresh, the first non-empty page wipes the table before saving. An
				// empty reply leaves the old cache in place.
				if(specialDiscountList.size()>0 && isRefresh){
					isRefresh=false;
					clearData();
				}
				
				for (int i = 0; i < specialDiscountList.size(); i++) {
					SpecialDiscount specialDiscount = specialDiscountList.get(i);					
					specialDiscountDBHelper.save(specialDiscount);					
				}		
				
				// A full page means more may follow. With a pageSize of 10, a reply of 7 rows
				// calls noMoreData.
				if(specialDiscountList.size()==pageSize){
					footRefreshComplete();
				}else{
					noMoreData();
				}
		        
		        
				// mapList is rebuilt from the table, not appended from the packet, so it shows
				// every saved row.
				LoadMapList();
				adapter.notifyDataSetChanged();
				emptyView.setText(getString(R.string.special_no_discount));
				
				
			} else {
				if(mapList.size()<=0) 
					emptyView.setText(getString(R.string.internet_error));
				else{
					Toast.makeText(SpecialDiscountActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
			refreshComplete();
		}
		@Override
		public void xmppCallback(Packet packet) {
			// Wraps the packet under the "data" key that handleMessage reads, then hands it to
			// this handler's looper thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
	
	@Override
	protected void clearData() {
		// Only the table is emptied. mapList keeps its rows until the next LoadMapList.
		specialDiscountDBHelper.deleteTable();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, SpecialDiscountDetailViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// GetMapList subtracts one from the position, so list position 3 reads mapList index 2.
		intent.putExtra("sdid", GetMapList(position,"sdid"));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-initialises only when request 0 returned OK and a usable location is now available.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			myLocation = BaiduMapUtil.location;
			if (myLocation != null && myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
				this.initF();
				initAll();
			}
		}
	}

	@Override
	public void finish() {
		try {
			super.finish();
			// Releases the list, the adapter's cache and the rows after finishing. Any exception
			// is logged, not thrown.
			listView = null;
			if(adapter!=null) adapter.cleanCache();
			mapList.clear();
		}catch(Exception e) {
			SystemUtil.Log(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adapter!=null) adapter.cleanCache();
	}
	//获取有效数据
	public void LoadMapList(){
		// Runs on the UI thread from initAll and from the handler, and clears and refills mapList
		// while holding the permit.
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		specialDiscountDBHelper.loadAll(mapList);
		semaphore.release();
	}
	//获取有效数据
	public String GetMapList(int position,String key){
		// An empty string is returned when nothing is read. Otherwise the value passes through
		// SystemUtil.isStrNull first.
		String mapdata="";
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapdata=SystemUtil.isStrNull(mapList.get(position-1).get(key));
		semaphore.release();
		return mapdata;
	}
}
