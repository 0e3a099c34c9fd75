/*
 * Shows one merchant's discounts as a header with a title and three buttons above a
 * pull-to-refresh list. At creation it reads the intent extras and picks the id to query: a
 * positive pmcid replaces mcid, while omcid keeps the id as passed. It loads cached rows from
 * local SQLite into mapList and asks the server over XMPP only when that cache is empty. Tapping
 * an item opens the discount detail screen, and the buttons save a favorite, open the address
 * screen or the dialer. LoadMapList and GetMapList share one semaphore around mapList.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FavoritesDBHelper;
import com.cyraria.andriod.activity.db.helper.UserDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.UserMerchantDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class UserDiscountActivity extends BaseListActivity {

	   private Merchant merchant;
	   Context context;
	private UserDiscountDBHelper uddb;
	private UserMerchantDBHelper userMerchantDBHelper;
	private Button addFavoriesBtn;
	private Button merchantAddressBtn;//商家地址
	private Button makeCallFoodBtn;//拨打电话
	/**
	 * mcid is the id used for queries and paging and may become pmcid; omcid keeps the mcid extra
	 * unchanged for the merchant lookup and the detail screen.
	 */
	private   String mcid;
	private   String pmcid;
	private   String omcid;
	private   String latitude;
	private   String longitude;
	private   String location;
	private   String addressname;
	TextView titleText;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	private  String merchantName;
	private ProgressDialog proDialog;
	/**
	 * Single entry, filled in onCreate with the add-favorites label.
	 */
	private CharSequence[] items = new CharSequence[1];
	 
	/**
	 * One permit, so a reload of mapList and a single read from it cannot interleave.
	 */
	Semaphore semaphore = new Semaphore(1);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		 context = getApplicationContext();  
		// The header and list layouts are stacked vertically in code rather than in one layout
		// file.
		LinearLayout  myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		listlayout=getLayoutInflater();
		View more = layoutinflate.inflate(R.layout.discount_header, null);
		View listv=listlayout.inflate(R.layout.merchant_pull_listview, null); 
		myLayout.addView(more);
		myLayout.addView(listv);
		setContentView(myLayout);
		
	    // The cast assumes the inflated list layout supplies a PullToRefreshListView as the
	    // activity's list.
	    listView = (PullToRefreshListView) getListView();
 	    emptyView =new EmptyView(this,getString(R.string.loading));
 	 	this.addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
 	 	listView.setEmptyView(emptyView);
 	 	// Pulling at the top runs the base class refresh().
 	 	listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	        	public void onRefresh() {
	        		refresh();
	        	}
        });
 	 	// Pulling at the footer runs refreshData() to fetch the next page.
 	 	listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
        	public void onRefresh() {
        		refreshData();
        	}
 	 	});
		
		addFavoriesBtn =(Button)more.findViewById(R.id.user_discount_favories);
		merchantAddressBtn = (Button)more.findViewById(R.id.user_discount_address);
		makeCallFoodBtn = (Button)more.findViewById(R.id.user_discount_phone);
		titleText = (TextView)more.findViewById(R.id.title);
		addFavoriesBtn.setOnClickListener(new ButtonOnClickListener());
		merchantAddressBtn.setOnClickListener(new ButtonOnClickListener());
		makeCallFoodBtn.setOnClickListener(new ButtonOnClickListener());
		
		Bundle extras = getIntent().getExtras();

		items[0] = getString(R.string.add_favorites);
		
		merchantName = extras.getString("name");
		titleText.setText(merchantName);
		uddb=new UserDiscountDBHelper(getApplicationContext(), "userDiscountDBHelper",null,DWConstants.SQLite_VERSION);
		userMerchantDBHelper = new UserMerchantDBHelper(getApplicationContext(), "userMerchantDBHelper",null,DWConstants.SQLite_VERSION);
		
		if(extras !=null)
		{
		    mcid = extras.getString("mcid");
		    
		    omcid = extras.getString("mcid");
		    
		    pmcid=extras.getString("pmcid");
		    
		    latitude = extras.getString("latitude");
			longitude = extras.getString("longitude");
			location = extras.getString("location");
			addressname = extras.getString("addressname");
			
		    // Example: pmcid "12" makes mcid "12"; pmcid "0", "" or "null" leaves the mcid extra
		    // in place.
		    if(pmcid !=null&&!pmcid.equals("")&&!pmcid.equals("null"))
		    {
		    	if(Integer.parseInt(pmcid)>0)
		    	   mcid=pmcid;
		    }
		    if(mcid !=null)
		    {
		    	// Cached rows are keyed by the resolved mcid, but the merchant record is looked up
		    	// by omcid.
		    	LoadMapList();
		    	merchant = userMerchantDBHelper.queryMerchant(omcid);
		    	// With no cached rows, the first page is requested from the server; otherwise the
		    	// footer is set up from the local data.
		    	if(mapList.size()==0)
		    	{
		    		
		    		refreshData(mcid);
		    	}
		    	else
		    	{   
		    		
		    		super.addFooterViewByLocalData();
		    	}
		    }
		}
		// Logs this visit with the current uid and the resolved mcid parsed as an int.
		Statistics.statistics(this,SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),Integer.parseInt(mcid),7,"1" ), this.getApplicationContext());
		
		// Map keys and view ids pair by position, for example "info" to R.id.info and "endtime" to
		// R.id.endtime.
		adapter = new WebPicAdapter(this, mapList, R.layout.discountlist, new String[]{"info","discountimg","discount","endtime","discountisnew"},
				new int[]{R.id.info,R.id.discountimg,R.id.discount,R.id.endtime,R.id.discountisnew},"merchantdiscountimg",R.drawable.default_discount);
		setListAdapter(adapter);	
		if (adapter != null) {
		adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		  // List positions are offset by one, so position 1 reads mapList index 0; position 0, or
		  // any position past the last row, shows a toast instead.
		  if(((position-1)>=mapList.size())||((position-1)<0))
		  {
			  Toast.makeText(this, "数据异常，请刷新", Toast.LENGTH_SHORT).show();
		  }
		  else
		  {
		  Intent intent = new Intent(this, DiscountDetailViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  // The detail screen gets omcid under both "mcid" and "omcid", plus the pmcid extra as
		  // received.
		  intent.putExtra("udid", SystemUtil.isStrNull(GetMapList(position-1,"udid")));
		  intent.putExtra("pmcid", pmcid);
		  intent.putExtra("mcid", omcid);//原mcid
		  intent.putExtra("msgdesc", merchant.getMsgdesc());
		  intent.putExtra("mname", merchant.getName());
		  intent.putExtra("latitude", latitude);
		  intent.putExtra("longitude", longitude);
		  intent.putExtra("location", location);
		  intent.putExtra("addressname", addressname);
		  intent.putExtra("omcid", omcid); 
		
		  startActivity(intent);
		  }
	}
	@Override
	protected void refreshData() {
		 // Footer pull: the base class hook runs first, then the page request for the resolved
		 // mcid.
		 super.refreshData();
		 refreshData(mcid);
	}
	@Override
	protected void clearData() {
		// Hands the resolved mcid to the discount helper's refresh.
		uddb.refresh(mcid);
	}
	/**
	 * Builds a client from the current uid, the numeric mcid, the pageStart..pageEnd window and a
	 * callback handler. nextPage() runs after the client has captured the window, so the next call
	 * asks for the following page. If handle() returns false, a toast reports the error when rows
	 * are already shown; otherwise the error goes into the empty view. refreshComplete() then ends
	 * the pull state.
	 */
	private void refreshData(String mcid) {
		super.refreshData();
		UserDiscountHandler callbackHandler = new UserDiscountHandler();		
		UserDiscountXMPPClient discountXMPPClient = new UserDiscountXMPPClient(new CurrentUserDBHelper(this,"currentUserDBHelper",null,DWConstants.SQLite_VERSION).getCurrentUid(),
				Integer.parseInt(mcid),pageStart,pageEnd,callbackHandler);
		 super.nextPage();
		if (!discountXMPPClient.handle(context)) {
			if(mapList.size()>0){
				Toast.makeText(this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}else{
				emptyView.setText(getString(R.string.internet_error));
			}
			super.refreshComplete();
		}
	}	
	 class UserDiscountHandler extends Handler implements XMPPCallbackInterface{
	 	  	
	    	public void handleMessage(Message msg) {
	    	 
	    	}
	    	
			/**
			 * Wraps each packet in a Message under the key "data" and queues it with sendMessage,
			 * so handleMessage runs on the handler's thread.
			 */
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
		if (adapter != null) {
      		// The adapter's cache is cleared whenever the screen leaves the foreground.
      		adapter.cleanCache();//清理缓存
      	}
	}
	@Override
	public void finish() {
		if (adapter != null) {
      		adapter.cleanCache();//清理缓存
      	}
		super.finish();
		// The list reference is dropped only after the base finish() has run.
		listView = null ;
	}

	//处理按钮点击
	protected class ButtonOnClickListener implements View.OnClickListener{
		
		
		public void onClick(View v) {

			if(v == addFavoriesBtn){//添加到收藏 查询当前用户ID 添加favorites表
				
				FavoritesDBHelper favoritesDBHelper = new FavoritesDBHelper(getApplicationContext(),"favoritesDBHelper", null, DWConstants.SQLite_VERSION);
				// Saves the merchant for the current uid with flag 1; the toast reports the
				// boolean result.
				if(favoritesDBHelper.save(merchant,new CurrentUserDBHelper(getApplicationContext(),"currentUserDBHelper",null,DWConstants.SQLite_VERSION).getCurrentUid(),1))
				{
					Toast.makeText(UserDiscountActivity.this, getString(R.string.add_favorites_merchant), Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(UserDiscountActivity.this, getString(R.string.add_favorites_merchant_error), Toast.LENGTH_LONG).show();
				}
				
			}else if(v == merchantAddressBtn)
			{
				// The address screen opens only when SystemUtil.isAddNull returns true for the
				// merchant's latitude, longitude and address name.
				if(SystemUtil.isAddNull(merchant.getLatitude(), merchant.getLongitude(), merchant.getAddressName()))
				{
					Intent intent = new Intent();
					intent.setClass(UserDiscountActivity.this,
							AddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("aid",  SystemUtil.isStrNull(merchant.getAid()));
					intent.putExtra("addressname", merchant.getAddressName());
					intent.putExtra("latitude", merchant.getLatitude());
					intent.putExtra("longitude", merchant.getLongitude());
					intent.putExtra("location", merchant.getLocation());
					startActivity(intent);
				
				}
			}
			else if(v== makeCallFoodBtn)
			{	
				// An empty telephone string shows the no_call toast.
				if(merchant.getTelphone().equals(""))
				{
					Toast.makeText(UserDiscountActivity.this, getString(R.string.no_call), Toast.LENGTH_SHORT).show();
				}
				else
				{
                 // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                 // call.
                 Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+SystemUtil.isStrNull(merchant.getTelphone())));
                 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                 startActivity(intent);
				}
			}	
		}
		
	}
	/**
	 * Forwards only UserProfilePacket callbacks. On each message it dismisses proDialog if one
	 * exists, then opens the chat screen with the merchant name as the username.
	 */
	class GetUserUidHandler extends Handler implements
	XMPPCallbackInterface {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	        	   if (proDialog != null) {
					proDialog.dismiss();
					}
	        	  
	        	   Intent intent = new Intent();
	    		   intent.setClass(UserDiscountActivity.this, UserRosterChatActivity.class);
	    		   intent.putExtra("username", merchantName);
	    		   startActivity(intent); 
	        	   
	           }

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
	 * Clears mapList and refills it from the discount helper for the resolved mcid while holding
	 * the permit; an interrupted wait is printed and the load still runs.
	 */
	public void LoadMapList()
	{
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		uddb.loadAll(mapList,mcid);
		semaphore.release();
	}
	/**
	 * Reads one value from one row while holding the permit. The position must be a valid mapList
	 * index; onListItemClick checks this before calling.
	 */
	public Object GetMapList(int position,String key)
	{
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Object mapdata = mapList.get(position).get(key);
		semaphore.release();
		return mapdata;
	}
}
