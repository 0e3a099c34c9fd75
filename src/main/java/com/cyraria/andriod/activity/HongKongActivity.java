/*
 * Lists Hong Kong discounts for one category (cid) with paged loading, showing rows stored in a
 * local database and fetching more over XMPP. It relies on its base list activity for mapList,
 * adapter, cid, the page bounds and the refresh and footer callbacks. initAll picks the category
 * from the launching intent, fills the list from the database, and requests data when nothing is
 * cached or TimerRefresh says a refresh is due. HongKongHandler receives the reply on the
 * handler's thread, replaces the cached rows for cid on a pull refresh, saves the new rows and
 * reloads the list. A category dialog switches cid and reloads from the database only.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.HongKongDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.HongKongXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.HongKongDiscountListPacket;
import com.cyraria.openfire.model.MerchantHKDiscount;

import dalvik.system.VMRuntime;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class HongKongActivity extends BaseHongkongListActivity {
	private CharSequence[] items = new CharSequence[1];
	private String[] strs;
	/**
	 * The index that is checked when the category dialog opens, updated each time the user picks a
	 * category.
	 */
	private int hongkongCid = 0;
	private Integer selected;
	Context context;
	CurrentUserDBHelper currentUserDBHelper;
	private static final float TARGET = 0.75f;
	private HongKongDBHelper hongKongDBHelper;
	SystemDBhelper systemDBhelper;
	TextView productname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		initF();
		initAll();
		title.setText(getString(R.string.hongkong));
	}
	
	public void initAll(){
		items[0] = getString(R.string.hk_address);
		hongKongDBHelper = new HongKongDBHelper(getApplicationContext(), "hongkongDBHelper",null,DWConstants.SQLite_VERSION);
		systemDBhelper = new SystemDBhelper(getApplicationContext(), "SystemDBhelper",null,DWConstants.SQLite_VERSION);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper",null,DWConstants.SQLite_VERSION);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// The "position" extra must be a numeric string. It becomes cid and indexes the 11
			// category names, so only 0 to 10 are valid there.
			selected = Integer.parseInt(bundle.getString("position"));
			cid = selected;
			strs = getType();
			typeButton.setText(strs[cid]);
		}
		// The key array and the view-id array pair up by index, so "mname" goes into R.id.mname,
		// "productName" into R.id.productName, and so on.
		adapter = new WebPicAdapter(this, mapList, R.layout.hongkonglist, new String[] { "mname", "productName","location", "imagesrc" },new int[] { R.id.mname, R.id.productName,R.id.location, R.id.imagesrc},"hongkongimg",R.drawable.default_discount);
		mapList.clear();
		hongKongDBHelper.loadAll(mapList,cid);
		setListAdapter(adapter);
		// With no cached rows for this category a server request starts; otherwise the base class
		// sets up its footer for local data.
		if (mapList.size() == 0)
			refreshData();
		else
			super.addFooterViewByLocalData();
		typeButton.setOnClickListener(new View.OnClickListener() {
			
			// The category names are built once, when the listener is created.
			String[] strss =getType();
			
			public void onClick(View v) {
				new AlertDialog.Builder(HongKongActivity.this).setSingleChoiceItems(
								strss, hongkongCid,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										cid = which;
										typeButton.setText(strss[which]);
										dialog.dismiss();
										if (which != hongkongCid) {
											hongkongCid = which;
										}
										// Picking a category reloads only from the local database,
										// so a category never fetched shows the empty text until
										// the next refresh.
										mapList.clear();
										hongKongDBHelper.loadAll(mapList,cid);
										emptyView.setText(getString(R.string.hongkong_special_null));
										adapter.notifyDataSetChanged();
										refreshComplete();
									}
								}).setNegativeButton(getString(R.string.hk_cancle),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		if(TimerRefresh.refresh(this,"hk")){
			refreshData();
		}
		DWConstantVariable.updatamain = true;
	}
	/**
	 * Also overwrites the strs field, and cid is used as an index into the returned array.
	 */
	public String[] getType() {
		strs = new String[] { getString(R.string.hk_list0),
				getString(R.string.hk_list1), getString(R.string.hk_list2),
				getString(R.string.hk_list3), getString(R.string.hk_list4),
				getString(R.string.hk_list5), getString(R.string.hk_list6),
				getString(R.string.hk_list7), getString(R.string.hk_list8),
				getString(R.string.hk_list9), getString(R.string.hk_list10) };
		return strs;
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		HongKongHandler hongkongHandler = new HongKongHandler();
		// The request is built with the current page bounds before nextPage advances them, so it
		// asks for the page that comes before that advance.
		HongKongXMPPClient hkXMPPClient = new HongKongXMPPClient(0,0,cid,pageStart,pageEnd,hongkongHandler);    
		super.nextPage();
		if(!hkXMPPClient.handle(context)){
			if(mapList.size()>0){
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}else{
				emptyView.setText(getString(R.string.internet_error));
			}
			// The refresh indicator is ended here, because no reply will arrive to end it in the
			// handler.
			refreshComplete();
		}
	}

	class HongKongHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			
			if(iqPacket.isSucceed()){
				HongKongDiscountListPacket ListPacket = new HongKongDiscountListPacket();
				ListPacket = (HongKongDiscountListPacket)bundle.getSerializable("data");
				List<MerchantHKDiscount> hongkongList = ListPacket.getHongKongDiscount();
				// During a pull refresh the stored rows for cid are deleted only when the reply
				// has rows, so an empty reply keeps the old cache.
				if(hongkongList.size() > 0&&isRefresh){
					isRefresh = false;
					clearData();
				}
				for(int i = 0; i < hongkongList.size(); i++){
					MerchantHKDiscount Hongkong = hongkongList.get(i);
					hongKongDBHelper.save(Hongkong);
				}
				// A full page (pageSize rows) means another page may follow; otherwise the footer
				// shows that no more data exists.
				if(hongkongList!=null&&hongkongList.size()>=pageSize){
					footRefreshComplete();
				}else{
					noMoreData();
				}
				mapList.clear();
				hongKongDBHelper.loadAll(mapList,cid);
				adapter.notifyDataSetChanged();
				// This text appears only when the reloaded list is empty.
				emptyView.setText(getString(R.string.hongkong_special_no));
			}else if(mapList.size()>0){
				Toast.makeText(HongKongActivity.this, getString(R.string.hk_internet_error), Toast.LENGTH_SHORT).show();
			}else{
				emptyView.setText(getString(R.string.hk_internet_error));
			}
			// Runs for success and failure alike, so the refresh indicator always stops once a
			// reply is handled.
			refreshComplete();
		}


		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
	@Override
	protected void clearData(){
		// Deletes only the current category's rows, leaving other categories cached.
		hongKongDBHelper.deleteByCid(cid);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent("HongKongDetailViewActivity");
		// List position 1 is read as mapList row 0, which is why position - 1 is used.
		intent.putExtra("hid",SystemUtil.isStrNull(mapList.get(position - 1).get("hid")));
		intent.putExtra("selected", cid);
		// The detail screen is asked for by broadcasting the action with the discount id and
		// category instead of by starting an activity.
		sendBroadcast(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);	
	}
	
	@Override
	public void finish() {
		super.finish();
		if(adapter!=null){
			adapter.cleanCache();
		}
		// Drops the list reference and empties the shared mapList after releasing the image cache.
		listView = null;
		mapList.clear();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(adapter!=null){
			adapter.cleanCache();
		}
	}
}
