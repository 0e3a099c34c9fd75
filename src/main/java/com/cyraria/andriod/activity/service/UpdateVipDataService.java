/*
 * Fetches the current user's VIP records and user-uploaded VIP records for one vipCid from the
 * XMPP server, page by page, saves them to local SQLite tables, and then opens MyVipActivity.
 * onStart reads vipCid and starts a worker thread with its own Looper. On that thread, refreshData
 * sends the VIP page request; if it was sent, refreshUpLoadVip sends the upload page request and
 * moves both page windows forward. Replies come back as Handler messages on the same thread, and
 * each handler saves its list and sets vipMore or upLoadMore by checking whether a full page
 * arrived. The upload handler then either starts another round through refreshData or, when
 * neither flag is set, opens MyVipActivity.
 */
package com.cyraria.andriod.activity.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cyraria.andriod.activity.MyVipActivity;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MyVipXMPPClient;
import com.cyraria.andriod.xmpp.UserUploadVipXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MyVipListPacket;
import com.cyraria.andriod.xmpp.packet.UserUploadVipListPacket;
import com.cyraria.openfire.model.UserUploadVip;
import com.cyraria.openfire.model.UserVip;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class UpdateVipDataService extends Service  {
	NotificationManager mNM;
	
	//数据库工具类
	CurrentUserDBHelper currentUserDB; 
	MyVipDBHelper myVipDBHelper; 
	UserUploadVipDBHelper userUploadVipDBHelper;
	/**
	 * Comes from the "vipCid" extra of the start intent and is overwritten by each onStart.
	 */
	String vipCid;
	//Vip记录ＸＭＰＰ服务器有无中还存在
	boolean vipMore = false;
	//用户上传记录ＸＭＰＰ服务器有无中还存在
	boolean upLoadMore = false;
	int pageSize; //vip记录每页请求条数
	int upLoadPageSize;  //上传vip记录每页请求条数
	/**
	 * Both windows are inclusive ranges: start 0 and end 9 cover ten records, and nextPage moves
	 * 0–9 to 10–19.
	 */
	int pageStart = 0; //vip记录请求开始条数
	int pageEnd = 9; //vip记录请求结束条数
	int upLoadPageStart =0; //上传vip记录请求开始条数
	int upLoadPageEnd = 9; //上传vip记录请求结束条数
	/**
	 * Each flag records whether the last request of its kind was sent, and getIntent passes both
	 * to MyVipActivity as extras.
	 */
	boolean isVipHandle = false;
	boolean isUploadHandle = false;
	@Override
	public void onCreate() {
		currentUserDB = new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper",null,DWConstants.SQLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(this, "uservipDBHelper", null, DWConstants.SQLite_VERSION); 
		userUploadVipDBHelper = new UserUploadVipDBHelper(this.getApplicationContext(), "userUploadVipDBHelper",null,DWConstants.SQLite_VERSION);		
		// Uses the field initializers: 9 - 0 + 1 = 10 records per page, and likewise for uploads.
		pageSize = pageEnd -pageStart +1;
		upLoadPageSize = upLoadPageEnd - upLoadPageStart +1;
		pageStart = 0;
		pageEnd = 9;
		upLoadPageStart =0;
		upLoadPageEnd = 9;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		vipCid = intent.getStringExtra("vipCid");
		SystemUtil.Log("vipCid", "vipCid====" + vipCid, "v");

		UpdateVipServiceTask updateTask = new UpdateVipServiceTask();
		updateTask.start();
	}
	public void getIntent(){
		Intent myVipListIntent = new Intent(this,MyVipActivity.class);
		myVipListIntent.putExtra("isVipHandle", isVipHandle);
		myVipListIntent.putExtra("isUploadHandle", isUploadHandle);
		// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
		myVipListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myVipListIntent);
	}
	public void refreshData(){
		MyVipHandler callbackHandler = new MyVipHandler();
		MyVipXMPPClient merchantXMPPC = new MyVipXMPPClient(this.currentUserDB.getCurrentUid(),vipCid,"",pageStart,pageEnd,callbackHandler);
		// handle() returning false means no VIP request went out, so the upload request is skipped
		// and the activity opens at once.
		if(!merchantXMPPC.handle()){
			
			isVipHandle = false;
			//查询连接失败，跳转到个人VIP页面
			getIntent();
			
		}else{
			//请求成功　继续请求用户上传VIP记录
			isVipHandle = true;
			refreshUpLoadVip();
		}
	} 	 
	public void refreshUpLoadVip(){
		
		UserUploadVipHandler userUpcallbackHandler = new UserUploadVipHandler();
		// The client takes the current upload window before nextPage runs, so this request uses
		// the current page and the next round uses the following one.
		UserUploadVipXMPPClient merchantXMPPClient = new UserUploadVipXMPPClient(this.currentUserDB.getCurrentUid(),vipCid,upLoadPageStart,upLoadPageEnd,userUpcallbackHandler);
		//翻到下一页
		nextPage();
		if(!merchantXMPPClient.handle()){
			isUploadHandle = false;
			//请求失败，跳转到个人VIP页面
			getIntent();
			
		}else {
			//请求成功
			isUploadHandle = true;
		}
	}

	/**
	 * 翻到下一页
	 */
	public void nextPage(){
		// Advances the VIP window too, which refreshData has already used for this round.
		this.pageStart = this.pageStart + this.pageSize;
		this.pageEnd = this.pageEnd + pageSize;
		
		this.upLoadPageStart = this.upLoadPageStart + this.upLoadPageSize;
		this.upLoadPageEnd = this.upLoadPageEnd + this.upLoadPageSize;
		
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
  	
	/**
	 * Created inside refreshData on the worker thread after Looper.prepare, so its messages are
	 * handled on that thread.
	 */
	class MyVipHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void xmppCallback(Packet packet) {
			
			Message msg = new Message();
			Bundle data = new Bundle();
			// The cast needs the packet to implement Serializable, otherwise it throws
			// ClassCastException.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			
			//请求成功则保存数据
			if(iqPacket.isSucceed())
			{		
				MyVipListPacket myVipListPacket = (MyVipListPacket)bundle.getSerializable("data");
				List<UserVip> vipList = myVipListPacket.getUserVipList();
				
				//更新，写入数据库
				UserVip userVip = null;
				for (int i = 0;i< vipList.size();i++){
					// The lookup uses the record's uvid as a string plus the current user name; a
					// true result sends the record to save, a false one to updateVip.
					boolean isExisVip = myVipDBHelper.exisVip(Integer.toString(vipList.get(i).getUvid()),currentUserDB.getCurrentUserName());
					if(isExisVip){
						userVip = vipList.get(i);
						myVipDBHelper.save(userVip,currentUserDB.getCurrentUserName());
					}else{
						myVipDBHelper.updateVip(vipList.get(i),currentUserDB.getCurrentUserName());
					}
				}
				//判断是否还有数据在XMPP服务器上
				if(vipList.size() == pageSize){
					vipMore = true;
				}else if (vipList.size() <pageSize){
					vipMore = false;
				}
			
			}	
		}
	}
	
	class UserUploadVipHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void xmppCallback(Packet packet) {
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			
			//请求成功则保存数据
			if(iqPacket.isSucceed())
			{	
				UserUploadVipListPacket uploadVipListPacket = (UserUploadVipListPacket)bundle.getSerializable("data");
				List<UserUploadVip> uploadVipList = uploadVipListPacket.getUploadVipList();
				UserUploadVip userLoadVip = null;
				//更新，写入数据库
				for (int i = 0;i< uploadVipList.size();i++){
				userLoadVip = uploadVipList.get(i);
					boolean isExitLoadVip = userUploadVipDBHelper.exisLoadVip(Integer.toString(userLoadVip.getUpvid()), currentUserDB.getCurrentUserName());
					
					//存在VIP记录
					if(isExitLoadVip){
						userUploadVipDBHelper.save(userLoadVip, currentUserDB.getCurrentUserName());
					}else{
							userUploadVipDBHelper.updateLoadVip(userLoadVip, currentUserDB.getCurrentUserName());
					}
				}

				// Compared with pageSize, the VIP page size; both sizes are 10 here.
				if(uploadVipList.size() == pageSize){
					upLoadMore = true;
				}else if(uploadVipList.size() < pageSize){
					upLoadMore = false;
				}
			}	
			//如果XMPP服务器中还有数据则继续请求
			if (!upLoadMore && !vipMore){
					getIntent();
			}else{
				refreshData();
			}
		}
	}
	
	public class UpdateVipServiceTask extends Thread{
		 public void run() { 
			 // Must come before refreshData, because the handlers created there bind to this
			 // thread's Looper and Handler() throws if the thread has none.
			 Looper.prepare();
			 try{
				refreshData();
				//请求已发出　关闭本服务
				stopSelf();
				
			 }catch(Exception e){
				 SystemUtil.Log(e);
			 }
		 	// Blocks this thread and delivers reply messages to the handlers.
		 	Looper.loop();
		 }
	}
}
