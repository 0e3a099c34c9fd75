/*
 * Shows the magazines of one merchant, whose id (mcid) comes from the launching intent, using rows
 * cached in a local SQLite helper and refreshed page by page over XMPP. onCreate loads the cached
 * rows into the inherited mapList, binds them to a WebPicAdapter, and asks the server only when
 * the cache holds nothing. The server reply reaches RefreshHandler.xmppCallback, which posts it as
 * a Message; handleMessage then saves the page, reloads mapList from the database and notifies the
 * adapter. A semaphore keeps LoadMapList and GetMapList from overlapping on mapList.
 */
package com.cyraria.andriod.activity;

import android.app.NotificationManager;
import android.content.Context;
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
import com.cyraria.andriod.activity.db.helper.MagezineDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MagezineXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MagazineListPacket;
import com.cyraria.openfire.model.MerchantMagazine;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class MagazineActicity extends NeedLocationBaseListActivity{
	Context context;
	TextView testtitle;
	Semaphore semaphore = new Semaphore(1);
	MagezineDBHelper magezineDBHelper;
	CurrentUserDBHelper currentUserDBHelper;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;
	String mcid;
	String vid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features before content is added, so this precedes
		// super.onCreate; the custom header set below depends on it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		initF();
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(23);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header); 
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.dsicount_magazine);
		
		currentUserDBHelper = new CurrentUserDBHelper(this,
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		
		magezineDBHelper = new MagezineDBHelper(this.getApplicationContext(),
				"magezineDBHelper", null, DWConstants.SQLite_VERSION);
		
		systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(this, "SystemStatsOperateDBHelper", null,
				DWConstants.SQLite_VERSION);
		
		// Without extras, mcid and vid stay null, and mcid keys both the database queries and the
		// server request.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			mcid = bundle.getString("mcid");
			vid = bundle.getString("vid");
		}
		// Filled before the adapter is built so the first bind already shows cached rows.
		LoadMapList();
		adapter = new WebPicAdapter(this, mapList,
				R.layout.magezinelist, new String[] { "name","tiem", "img" },
				new int[] { R.id.magezine_name,R.id.magezine_time, R.id.magezine_img },
				"magezine");
		this.setListAdapter(adapter);
		// An empty cache triggers a network fetch; otherwise a footer is added for the local data.
		if (mapList.size() == 0)
			refreshData();
		else{
			this.addFooterViewByLocalData();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position 0 is not a data row, so list position p maps to mapList index p-1; for example,
		// position 1 reads index 0.
		if(position>0 && mapList.size()>position-1){
			Intent it = new Intent();
			it.putExtra("xml", GetMapList(position, "xml"));
		
			// Logs a stats row with code "14", the vid, the current uid, mcid and the item's mmid
			// before opening the detail screen.
			systemStatsOperateDBHelper.save(
				"14",
				vid,
				SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),
				mcid, GetMapList(position, "mmid"));
			
			it.setClass(this, MagazineDetailViewActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		RefreshHandler xMPPCallback = new RefreshHandler();
		MagezineXMPPClient magezineXMPPClient = new MagezineXMPPClient(mcid,pageStart,pageEnd,xMPPCallback);
		// When handle returns false, the error goes into the empty view if nothing is listed, or
		// into a toast otherwise, and the refresh state is still closed.
		if (!magezineXMPPClient.handle(context)) {
			if(mapList.size()<=0)
				emptyView.setText(getString(R.string.internet_error));
			else
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
		}
	}
	
	/**
	 * sendMessage in xmppCallback hands the packet to the thread this handler was created on, so
	 * handleMessage updates views there.
	 */
	class RefreshHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iq = (AndroidIQPacket) (bundle.getSerializable("data"));
    		if(iq.isSucceed()){
    			nextPage();
    			// A succeeded packet is cast again to MagazineListPacket, so success replies must
    			// be of that type.
    			MagazineListPacket magezineListPagket = (MagazineListPacket) (bundle.getSerializable("data"));
    			List<MerchantMagazine> merchantMagazineList = magezineListPagket.getmerchantMafazine();
    			// Only the first page of a refresh wipes this merchant's cached rows; clearing the
    			// flag lets later pages append.
    			if(isRefresh){
    				isRefresh = false;
    				magezineDBHelper.deleteByMcid(mcid);
    			}
    			for(int i = 0 ;i<merchantMagazineList.size();i++){
    				MerchantMagazine merchantMagezine = merchantMagazineList.get(i);
    				magezineDBHelper.save(merchantMagezine, mcid);
    			}
    			// A full page means more may follow; with pageSize 10, a reply of 7 items calls
    			// noMoreData.
    			if(merchantMagazineList.size()==pageSize)
    				footRefreshComplete();
    			else
    				noMoreData();
    			// Rebuilt from the database, so the list holds every saved page, not only this
    			// reply.
    			LoadMapList();
    			adapter.notifyDataSetChanged();
				emptyView.setText(getString(R.string.magazine_no_discount));
    		}
    		else{
    			if(mapList.size()<=0)
    				emptyView.setText(getString(R.string.internet_error));
    			else
    				Toast.makeText(MagazineActicity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
    		}
			// Runs on both success and failure to end the refresh state.
			refreshComplete();
		}

		public boolean handle() {
			return false;
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adapter!=null)
			adapter.cleanCache();
	}

	@Override
	public void finish() {
		super.finish();
		if(adapter!=null)
			adapter.cleanCache();
		// After finishing, the merchant id is cleared and the inherited listView reference is
		// dropped.
		mcid="";
		listView = null;
	}

	
	/**
	 * Clears and refills mapList under the semaphore, so GetMapList never reads a half-filled
	 * list.
	 */
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.mapList.clear();
		magezineDBHelper.loadAll(this.mapList,mcid);
		semaphore.release();
	}

	/**
	 * Takes a list position, not an index, and reads row position-1 under the same semaphore.
	 */
	public String GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String mapdata =SystemUtil.isStrNull((mapList.get(position-1)).get(key));
		semaphore.release();
		return mapdata;
	}



}
