/*
 * Shows a list of news notices, caches them in a local database and lets the user post a short
 * message with their current position. Start-up resolves a position, loads cached rows into the
 * shared mapList, and either shows them or asks the server for a page through NewsXMPPClient.
 * Server replies come back on a network callback, are posted to a Handler, saved to NewsDBHelper
 * and reloaded into mapList before the adapter is refreshed. A background task turns the position
 * into address text that the post dialog sends along. Access to mapList goes through a one-permit
 * semaphore.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.NewsDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.NewsXMPPClient;
import com.cyraria.andriod.xmpp.UserShoutXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.NewsListPacket;
import com.cyraria.openfire.model.Notice;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * List screen for news notices; the base class supplies mapList, paging fields and the refresh and
 * footer hooks used here.
 */
public class NewsActivity extends BaseShoutListActivity {

	UserAvatarAdapter adapter;
	/**
	 * Address text including the feature name; filled by LoadAddress and sent with each post.
	 */
	String addressName;
	Context context;
	Geocoder ge;
	NotificationManager mNM;
	/**
	 * Shorter address text without the feature name; null means LoadAddress has not resolved it
	 * yet.
	 */
	String location;
	private CurrentUserDBHelper currentUserDBHelper;
	private MessageServiceDBHelper messageServiceDBHelper;
	NewsDBHelper newsDBHelper;
	/**
	 * One permit, so only one of LoadMapList or GetMapList can touch mapList at a time.
	 */
	Semaphore semaphore=new Semaphore(1);
	BDLocation myLocation;
	ProgressDialog mProgressDialog;
	/**
	 * Reflective handle on the dialog's "mShowing" flag, set the first time the confirm button is
	 * pressed.
	 */
	Field field;
	ShareHandler shareHandler ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this.getApplicationContext();
		this.myLocation = BaiduMapUtil.location;
		// A missing position, or one with a non-positive latitude or longitude, is replaced with
		// fixed fallback coordinates, so myLocation is not left null here.
		if(myLocation==null||myLocation.getLatitude()<=0||myLocation.getLongitude()<=0){
			myLocation = BaiduMapUtil.getLocation(null,"22.546054","114.025974");
		}
		initTitle();
		
		// initF runs before initAll, so whatever it prepares exists before the list and its
		// adapter are built.
		initF();
		
		initAll();
	}

	@SuppressWarnings("deprecation")
	void initAll() {
		ge = new Geocoder(this, Locale.CHINA);
		// Geocoding runs off the main thread; location and addressName stay unset until it
		// finishes.
		new LoadAddress().execute("");
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(1);

		boolean ismsg = false;
		Bundle bundle =this.getIntent().getExtras();
		// An "ismsg" extra marks an opening from a message, which forces a server refresh even
		// when cached rows exist.
		if(bundle != null&&bundle.getString("ismsg")!=null){
			ismsg=true;
		}
		
		
		
		newsDBHelper=new  NewsDBHelper(this, "newsDBHelper", null,DWConstants.SQLite_VERSION);
		
		// Cached rows must be in mapList before the adapter is created and before the size check
		// below.
		this.LoadMapList();
		
		 currentUserDBHelper=new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		 
		 messageServiceDBHelper = new MessageServiceDBHelper(this, "MessageServiceDBHelper", null, DWConstants.SQLite_VERSION);
 //清空未读的广播消息先
		 messageServiceDBHelper.delete(currentUserDBHelper.getCurrentUserName(), "10");

		adapter = new UserAvatarAdapter(this, mapList,
				R.layout.newslist,
				new String[] { "user_news_avatar","user_news_notice","user_news_address", "user_news_create" }, 
				new int[] {R.id.user_news_avatar,R.id.user_news_notice, R.id.user_news_address,R.id.user_news_create });
		setListAdapter(adapter);
		//如果有缓存数据;
		if(mapList.size()!=0 && !ismsg){
			super.addFooterViewByLocalData();
		}else{
		    this.refreshData();
		}
		adapter.notifyDataSetChanged();
		shoutButton.setOnClickListener(new View.OnClickListener() {   

		    @Override
		    public void onClick(View event) {   
	
		    	LayoutInflater factory = LayoutInflater.from(NewsActivity.this); // 提示框
				final View textEntryView = factory.inflate(R.layout.checkindialog,null); // 这里必须是final的   
				final EditText edtInput = (EditText) textEntryView.findViewById(R.id.checkin_notice);   
	
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);   
				edtInput.setText(getString(R.string.news_default_info));
				builder.setCancelable(false); 
				builder.setIcon(R.drawable.shout);   
				builder.setTitle(R.string.shout_title);   
				builder.setView(textEntryView);   
				builder.setPositiveButton(R.string.confirm,   
				  new DialogInterface.OnClickListener() {   
				   public void onClick(DialogInterface dialog,int whichButton) {   
					   try {
						  
							// The flag sits on the dialog's superclass; setting it true while
							// validating and false on bad input makes the button's own dismiss
							// treat the dialog as already closed, so it stays open for correction.
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						
							field.setAccessible(true);
				        	field.set(dialog, true);
				        	
				        	String notice = SystemUtil.isStrNull(edtInput.getText());
				        	if(notice==null||notice.trim().equals("")){
				        		Toast.makeText(NewsActivity.this, R.string.shout_empty_msg, Toast.LENGTH_LONG).show();
				        		field.set(dialog, false);
				        	}else{
				        		// Posts longer than 140 characters are refused, so a 141-character
				        		// text keeps the dialog open with a warning.
				        		if(notice.length()>140){
				        			Toast.makeText(NewsActivity.this, getString(R.string.news_to_long), Toast.LENGTH_LONG).show();
				        			field.set(dialog, false);
				        		}else{
				        			// With no position the post is dropped, but the dialog still
				        			// closes below.
				        			if(NewsActivity.this.myLocation==null){
				        				Toast.makeText(NewsActivity.this, R.string.no_find_location, Toast.LENGTH_LONG).show();
				        			}else{
				        				UserShoutHandler ush = new UserShoutHandler();
				        				// location and addressName are sent as they stand, so they
				        				// are null if LoadAddress has not finished.
				        				UserShoutXMPPClient usm=new UserShoutXMPPClient(new CurrentUserDBHelper(NewsActivity.this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION).getCurrentUid(),location,myLocation.getLongitude(),myLocation.getLatitude(),notice,addressName,ush);
					  					if(!usm.handle(context)){
					  						Toast.makeText(NewsActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					  					}
				        			}
				        			
				        			field.set(dialog, true);
				        			//关闭提示框
		                            dialog.dismiss();
				        		}
				        	}
							  
					   } catch (Exception e) {
					     
					   }
				    }   
				   });   
				   builder.setNegativeButton(R.string.cancel,   
						   new DialogInterface.OnClickListener() {   
						   public void onClick(DialogInterface dialog,int whichButton) {
							   try {
								   field.set(dialog, true);
			                       dialog.dismiss();
			                   } catch (Exception e) {
			                   }
		                   }   
		            });   
		   builder.show();
		
		    }
		});
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		// Without a position no request is made and the empty view shows the position message
		// instead.
		if(this.myLocation==null){
			Toast.makeText(this.getApplicationContext(), R.string.no_find_location, Toast.LENGTH_LONG).show();
			emptyView.setText(getString(R.string.no_find_location));
			refreshComplete();
		}else{
			
			NewsHandler callbackHandler = new NewsHandler();
			
			NewsXMPPClient newsXMPPClient = new NewsXMPPClient(new CurrentUserDBHelper(this, "currentUserDBHelper", null, DWConstants.SQLite_VERSION).getCurrentUid(),
					this.pageStart,							
					this.pageEnd,
					callbackHandler);
			
			// A false return means the request was not sent, so no callback will end the refresh;
			// it is ended here, with a toast if rows are visible or an empty-view message if not.
			if(!newsXMPPClient.handle(context)){
				if(mapList.size() > 0){
					Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}else{
					emptyView.setText(getString(R.string.internet_error));
				}
				refreshComplete();
			}
		}
	}

	@Override
	protected void clearData() {
		// Clears the cache table only; mapList keeps its rows until the next LoadMapList.
		newsDBHelper.deleteTable();
	}

	/**
	 * 列表点击事件
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are offset by one against mapList, so list position 1 reads mapList index 0; the
		// address screen opens only when SystemUtil.isAddNull accepts the three values.
		if (SystemUtil.isAddNull(GetMapList(position - 1, "latitude"), GetMapList(position - 1, "longitude"),
				GetMapList(position - 1, "addressname"))) {
			// 定义一个Intent，用于启动另外一个 Activity
			Intent intent = new Intent();
			intent.setClass(this, AddressActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 将地点的名称 和经纬度取出来
			intent.putExtra("addressname", SystemUtil.isStrNull(GetMapList(position - 1, "addressname")));

			// The value is normalised by isDoubleNull before parsing, so parseDouble gets that
			// helper's output rather than the raw map entry.
			intent.putExtra("latitude", Double.parseDouble(SystemUtil.isDoubleNull(GetMapList(position - 1, "latitude"))));

			intent.putExtra("longitude", Double.parseDouble(SystemUtil.isDoubleNull(GetMapList(position - 1, "longitude"))));

			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request 0 returning OK with a valid new position, location is reset to null so
		// LoadAddress geocodes again, and the screen is rebuilt.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// 重新获取当前
				myLocation = BaiduMapUtil.location;
				if(myLocation!=null&&myLocation.getLatitude()>0&&myLocation.getLongitude()>0){
					location = null;
					initF();
				    initAll();
				}
			}
		}
	}
	
	

	@Override
	public void finish() {
		super.finish();
		// Adapter cache is cleared on both finish and pause.
		if(adapter!=null){
			adapter.cleanCache();
		}
		listView=null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adapter!=null){
			adapter.cleanCache();
		}
	}
	
	

	public void LoadMapList() {
		try {
			// If interrupted, the stack trace is printed and the code goes on to change mapList
			// and release a permit.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.mapList.clear();
		// loadAll appends into the list just cleared, so mapList holds exactly the cached table.
		newsDBHelper.loadAll(this.mapList);
		semaphore.release();
	}

	public Object GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reads one field of one row under the same permit as LoadMapList.
		Object mapdata = this.mapList.get(position).get(key);
		semaphore.release();
		return mapdata;
	}
	

	private class LoadAddress extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			// The address is resolved only once per position; later runs keep that result.
			if(location==null){
				try {
					
					
					// Asks for at most one address; for admin area "A", locality "B", thoroughfare
					// "C" and feature "D", location becomes "ABC" and addressName "ABCD".
					List<Address> addList = ge.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(),
							1);
					if ((addList != null) && addList.size() > 0) {
	
	
						Address address = addList.get(0);
						location = address.getAdminArea() + address.getLocality() + address.getThoroughfare();
						addressName = address.getAdminArea() + address.getLocality() + address.getThoroughfare()
								+ address.getFeatureName();
					} else {
						// Empty strings rather than null mark a finished lookup that found
						// nothing, so later runs skip geocoding.
						location = "";
						addressName = "";
					}
	
				} catch (Exception e) {
					// On an exception location stays as it was, so a null location is retried next
					// time the task runs.
					SystemUtil.Log(e);
					}
			}

			return location;
		}
	}
	
	/**
	 * Moves a news reply from the network callback onto this Handler's thread, where the list is
	 * updated.
	 */
	class NewsHandler extends  Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();  
	        
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");

	        // Old cache is cleared only for a refresh that returned rows, so an empty refresh
	        // keeps the cached list.
	        if(iqPacket.isSucceed()){
	        	nextPage(); // 计算分页
	        	NewsListPacket newsListPacket = (NewsListPacket)bundle.getSerializable("data");
	        	List<Notice> newsList = newsListPacket.getNewsList();
	        	
	        	if(newsList.size() > 0 && isRefresh){
	        		isRefresh = false; // 重置刷新标记
					clearData(); // 清空原始数据
	        	}
	        	
	        	for (int i = 0; i < newsList.size(); i++) {
	        		Notice news = newsList.get(i);
	        		newsDBHelper.save(news);
	        	}
	        	
	        	// A full page means more may follow; with a pageSize of 10, a reply of 7 notices
	        	// calls noMoreData.
	        	if(newsList.size() == pageSize){
	        		footRefreshComplete();
	        	}else{
	        		noMoreData();
	        	}
	        	// The list is rebuilt from the database, so it shows cached and newly saved
	        	// notices together.
	        	NewsActivity.this.LoadMapList();
				
				adapter.notifyDataSetChanged();
				emptyView.setText(getString(R.string.no_news));
			}else{
				if(mapList.size() > 0){
					Toast.makeText(NewsActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}else{
					emptyView.setText(getString(R.string.internet_error));
				}
			}
	        
	        // Runs for both success and failure, ending the pull-to-refresh state.
	        NewsActivity.this.refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// The packet is stored under "data", the key both handleMessage methods read back.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			
			this.sendMessage(msg);
		}
	}
	
	/**
	 * Reports the outcome of a post on this Handler's thread and opens sharing after a success.
	 */
	class UserShoutHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();  
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");

			if(!iqPacket.isSucceed()){
				Toast.makeText(NewsActivity.this, NewsActivity.this.getString(R.string.news_shout_fail), Toast.LENGTH_LONG).show();
			}else{
				// The "error" marker is set by xmppCallback when the packet carries an XMPPError,
				// so a packet counted as succeeded can still be reported as failed.
				if("error".equals(bundle.getString("error"))){
					Toast.makeText(NewsActivity.this, NewsActivity.this.getString(R.string.news_shout_fail), Toast.LENGTH_LONG).show();			
				}else{
					Toast.makeText(NewsActivity.this, NewsActivity.this.getString(R.string.news_shout_succeed), Toast.LENGTH_LONG).show();
					// The reply bundle is passed on with 0 as the third argument.
					shareHandler= ShareHandler.getInstance(NewsActivity.this, bundle,0);
				}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null){
	        	 // Marks replies that carry an XMPPError so handleMessage can report them as
	        	 // failed posts.
	        	 data.putString("error", "error");
	         } 
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
}
