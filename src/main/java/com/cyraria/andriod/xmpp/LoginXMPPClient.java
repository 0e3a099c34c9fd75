/*
 * Logs a user into the XMPP server and then moves the app on to the next screen. The caller builds
 * the object with the credentials and a ProgressDialog, then calls startLoginThread. The
 * background thread reconnects and authenticates in one of two ways, chosen by
 * DWConstantVariable.logintype: the standard login for a username, or a custom auth IQ for a
 * mobile number or mail address. It then sends a profile query, and MyInfoHandler stores the reply
 * in the local databases before opening either the city selection or the main page. Failures
 * become toasts through three Handlers. reStarLogin is a separate, blocking path that logs in
 * again with the saved credentials.
 */
package com.cyraria.andriod.xmpp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyraria.andriod.activity.LoginActivity;
import com.cyraria.andriod.activity.MainPageTabActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.UserCitySelectActivity;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.db.helper.UserCitySelectDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.CityUtil;
import com.cyraria.andriod.activity.util.StatisticsUtil;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.IQPacket;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.util.UserCityUtil;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.openfire.model.User;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class LoginXMPPClient extends XMPPClient{
	
	/**
	 * The login identifier: a username, mobile number or mail address, depending on logintype.
	 */
	String name;
	String password;
	/**
	 * Picks the error handler when login fails: 0 shows the bad-credentials toast, 1 shows the
	 * system error and may return to LoginActivity.
	 */
	Integer visit = 0;
	String image = "";
	ProgressDialog proDialog;
	CurrentUserDBHelper currentUserDBHelper;
	SystemDBhelper systemDBhelper;
	Animation shake;
	ImageButton loginBtn_sina_wb,loginBtn_qq_wb;
	DialogInterface myDialog;
	
	/**
	 * A Handler built without a looper argument binds to the thread that constructs this object,
	 * so the toast runs there and not on the login thread. These three handlers ignore the message
	 * contents; only the empty message matters.
	 */
	Handler showError = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context, context.getString(R.string.please_username_pwd_true), Toast.LENGTH_SHORT).show();	

		}
	};
	/**
	 * On a connection failure with visit 1, it also opens LoginActivity and finishes the current
	 * screen, so context must be an Activity.
	 */
	Handler showConnError = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();	
			if(visit==1){
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);	
				((Activity)context).finish();
			}
		}
	};
	
	/**
	 * Goes back to LoginActivity only when "LoginActivity" does not appear after index 0 of the
	 * context's class name. A fully qualified LoginActivity name contains it at a positive index,
	 * so a login started there stays on that screen.
	 */
	Handler showLoginError = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context, context.getString(R.string.system_login_error), Toast.LENGTH_SHORT).show();	
			if(context==null||context.getClass().getName().indexOf("LoginActivity")<=0){
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);	
				((Activity)context).finish();
			}
			
		}
	};
	
	UserCitySelectDBHelper userCitySelectDBHelper;
	String city;
	String mobile;boolean isback = false;
	String mail;boolean isRestar = true;
	Boolean isBackLogin = false;
	/**
	 * Light constructor used for reStarLogin, which needs only the stored-user helper. Here name,
	 * password, proDialog and systemDBhelper stay null.
	 */
	public LoginXMPPClient(Context context){
		this.context = context;
		currentUserDBHelper = new CurrentUserDBHelper(context,"currentUserDBHelper",
				null,DWConstants.SQLite_VERSION
				);
	}
	/**
	 * Full constructor for an interactive login. It opens both helpers that MyInfoHandler later
	 * reads and writes.
	 */
	public LoginXMPPClient(String name,String password,
			Integer visit,ProgressDialog proDialog,
			Context context){
		this.name = name;
		this.password = password;
		this.visit = visit;
		this.proDialog = proDialog;
		this.context = context;
		if(currentUserDBHelper == null){
			currentUserDBHelper = new CurrentUserDBHelper(context,"currentUserDBHelper",
					null,DWConstants.SQLite_VERSION
					);
		}
		if(systemDBhelper == null){
			systemDBhelper  = new SystemDBhelper(context,"SystemDBhelper",
					null,DWConstants.SQLite_VERSION
					);
		}
	}
	
	/**
	 * Returns at once. The outcome arrives only as toasts and activity switches from the handlers.
	 */
	public void startLoginThread(){
		new LoginThread().start();
	}
	private void startStatisticsService(){
	      StatisticsUtil statistics=new StatisticsUtil(context);
	      statistics.UpLoadData();
	  
			
		}
	
	/**
	 * Registers MyInfoHandler under the packet ID before sending, so the reply always finds its
	 * handler. The handler binds to the calling thread's looper, so callers must run on the login
	 * thread.
	 */
	private void infoHandler(){
		MyInfoHandler myInfoHandler = new MyInfoHandler();
		Packet userPacket = getUserProfilePacket(name);
		addCallbackHandler(userPacket.getPacketID(), myInfoHandler);
		connection.sendPacket(userPacket);
	}
	
	class LoginThread extends Thread{
		public void run(){
			XMPPClient.isRestar=1;
			// LoginHandler and MyInfoHandler are created on this thread, and Looper.prepare lets
			// them receive messages. Looper.loop at the end keeps the thread alive to dispatch
			// their replies.
			Looper.prepare();
			// The flag is set before the attempt and never cleared in this class, so each object
			// makes at most one login attempt.
			if(isBackLogin==false){//避免重复登录
				isBackLogin = true;
				try{
				try{
					MobclickAgent.onEvent(context, "LoginXMPPClient LoginThread","LoginXMPPClient LoginThread");
					// Any failure to connect is reported as a network error. The early return also
					// skips Looper.loop, so the thread ends.
					XMPPClient.connection = getReConnection();
				}catch(Exception e1){
					if(proDialog!=null){
						proDialog.dismiss();
					}
					showConnError.sendEmptyMessage(0);
					return;
				}
				// Type 1 logs in directly with a fixed resource and then asks for the profile.
				// Types 2 and 3 put name into the mobile or mail slot of the auth IQ, and
				// LoginHandler asks for the profile only on success.
				if(DWConstantVariable.logintype==1){
					XMPPClient.currentUserName = name;
					XMPPClient.currentPassword = password;
					connection.login(name,password,"android_androidplat_2.1");
					infoHandler();
				}
				else if(DWConstantVariable.logintype==2){
					LoginHandler loginHandler = new  LoginHandler();
					Packet loginpacket = getIQPacket(name, "", password);
					addCallbackHandler(loginpacket.getPacketID(), loginHandler);
					httpSendmessage(loginpacket);
				}
				else if(DWConstantVariable.logintype==3){
					LoginHandler loginHandler = new  LoginHandler();
					Packet loginpacket = getIQPacket("",name, password);
					addCallbackHandler(loginpacket.getPacketID(), loginHandler);
					httpSendmessage(loginpacket);
				}
				// Runs as soon as the request is dispatched; for types 2 and 3 this is before any
				// reply arrives.
				showService();
				startStatisticsService();
				 
				}catch(Exception e){
				
					// A login or dispatch error is shown as bad credentials when visit is 0, or as
					// a system error when visit is 1.
					try{
						MobclickAgent.onEvent(context, "LoginXMPPClient exception","LoginXMPPClient exception");
						MobclickAgent.onError(context, e.getMessage());
						if(proDialog!=null){
							proDialog.dismiss();
						}
						if(visit==0){
							showError.sendEmptyMessage(0);
						}else if(visit==1){
							showLoginError.sendEmptyMessage(0);
						}
					}catch(Exception e1){
						e1.printStackTrace();
					}
					
				}
			}
			Looper.loop();
		}
	}


	/**
	 * Receives the reply to the custom auth IQ. xmppCallback only packs the result into a Message,
	 * so handleMessage runs on the login thread's looper.
	 */
	class LoginHandler extends Handler implements XMPPCallbackInterface{
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// A "data" value of true means the server returned an error. Code "401" shows the
			// credentials toast, and any other code, for example "500", shows the system error.
			// With no error, the flow goes on to the profile query.
			if(bundle.getBoolean("data")){
				if(proDialog!=null){
					proDialog.dismiss();
				}
				String error = bundle.getString("error");
				if("401".equals(error)){
					showError.sendEmptyMessage(0);
				}
				else{
					showLoginError.sendEmptyMessage(0);
				} 
		
			}else{
				infoHandler();
			}
		}
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			if(error!=null){
				data.putBoolean("data", true);
				// The code is stored as text, so 401 becomes "401" for the comparison in
				// handleMessage.
				data.putString("error", Integer.toString(error.getCode()));
			}else{
				data.putBoolean("data", false);
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
	
	/**
	 * Handles the profile reply. The user is stored only when the reply carries no error.
	 */
	class MyInfoHandler extends Handler implements XMPPCallbackInterface{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The context must be an Activity. It is finished in the finally block on every
			// branch, including errors.
			Activity ac = (Activity)context;
			try{
				UserProfilePacket userProfilePacket = (UserProfilePacket) bundle.getSerializable("data");
				if(userProfilePacket.getError()!=null){
					Toast.makeText(context, context.getString(R.string.login_error)+
							context.getString(R.string.abooutus_tel), Toast.LENGTH_SHORT)
					.show();
					if(proDialog!=null){
						proDialog.dismiss();
					}
				} else {
					MobclickAgent.onEvent(context, "LoginXMPPClient MyInfoHandler","LoginXMPPClient MyInfoHandler");
					User user = userProfilePacket.getUser();
					// The name is taken from the server profile rather than from name, because
					// name may hold a mobile number or mail address.
					XMPPClient.currentUserName = user.getUsername();
					XMPPClient.currentPassword = password;
					currentUserDBHelper.saveCurrentUser(user, password, "1");
				 
					//保存微博授权信息
					currentUserDBHelper.weibo(DWConstantVariable.mAccessToken,
							DWConstantVariable.mOpenId,
							DWConstantVariable.weibotype
							);;
					userCitySelectDBHelper = new UserCitySelectDBHelper(context,"userCitySelectDBHelper",
							null,DWConstants.SQLite_VERSION
							);
					city = CityUtil.selectCityValue(ac);
					ArrayList<WeakHashMap<String,Object>> mapList = new ArrayList<WeakHashMap<String,Object>>();
					userCitySelectDBHelper.loadAll(mapList,city,"");
					// Opens the city selection when the city table has rows for the current city
					// and systemDBhelper.getName("login") is false. Otherwise it records today's
					// date under "login" and opens the main page.
					if(mapList.size()>0	&&!systemDBhelper.getName("login")){
								Intent intent = new Intent();
								intent.setClass(context, UserCitySelectActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
					}else{
						Date curDate =  new Date(System.currentTimeMillis());
						String today = SystemUtil.date_formate7.format(curDate);
						systemDBhelper.insertsys(today,"login","refresh");
						//设置默认用户所在城市为深圳
						UserCityUtil.getUserCity(context);
						
						userCitySelectDBHelper.save("深圳","755","S");
						// Replaces the stored city only when it is null or empty.
						if(city==null||"".equals(city)){
							CityUtil.updateCityValue(ac, "深圳");
						}
						Intent intent = new Intent();
						intent.putExtra("isFirst",true);
						intent.setClass(context, MainPageTabActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
			
					}
					
				}
				
			}catch(Exception e){
				SystemUtil.Log(e);
			}finally{
				ac.finish();
				if(proDialog!=null){
					proDialog.dismiss();
				}
			}
			
		}
		@Override
		public void xmppCallback(Packet packet) {
			// Only a UserProfilePacket is forwarded; any other packet type is dropped without a
			// message.
			SystemUtil.Log("xmppCallback", packet.getPacketID(), "d");
			if(packet instanceof UserProfilePacket){
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable)packet);
				msg.setData(data);
				sendMessage(msg);
			}
		}
	}
	
	
	
	
	/**
	 * The element is chosen by logintype and the value is XML-escaped. With type 1 and "a&b", the
	 * query contains <username>a&amp;b</username>. Any other type sends an empty child element.
	 */
	public IQPacket getUserProfilePacket(String userName){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String xml = "";
		String safeUserName = StringUtils.escapeForXML(userName);
		
			if(DWConstantVariable.logintype==1){
				xml = "<query xmlns=\"dw:user:profile\"><username>"+safeUserName+"</username></query>";
			}else if(DWConstantVariable.logintype==2){
				xml = "<query xmlns=\"dw:user:profile\"><mobile>"+safeUserName+"</mobile></query>";
			}else if(DWConstantVariable.logintype==3){
				xml = "<query xmlns=\"dw:user:profile\"><mail>"+safeUserName+"</mail></query>";
			}
			qq.setChildElementXML(xml);
			return qq;
	}
	
	/**
	 * The digest is a hash of the connection ID followed by the password, so it differs for each
	 * connection and needs a live connection. Both mobile and mail are always sent, with the
	 * unused one passed empty.
	 */
	public IQPacket getIQPacket(String mobile, String mail, String password) throws Exception {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		String connectionID = getConnection().getConnectionID();
		String sha1password = StringUtils.hash(connectionID + password);
		String xml = "<query xmlns='dw:user:ext:auth'><mobile>" + StringUtils.escapeForXML(mobile) + "</mobile><mail>"
				+ StringUtils.escapeForXML(mail) + "</mail><resource>android</resource><digest>" + sha1password
				+ "</digest><password>" + StringUtils.escapeForXML(password) + "</password></query>";
		qq.setChildElementXML(xml);
		return qq;
	}

	/**
	 * Blocks until the relogin with the stored credentials finishes, and returns false on any
	 * exception. isResLogin is false only while the attempt runs; the finally block sets it back
	 * to true even on failure.
	 */
	public boolean reStarLogin(){
		boolean isLogin = true;
		DWConstantVariable.isResLogin =false;
		Looper.prepare();
		try{
				MobclickAgent.onEvent(context, "LoginXMPPClient reStarLogin","LoginXMPPClient reStarLogin");
				XMPPClient.currentUserName = currentUserDBHelper.getCurrentUserName();
				XMPPClient.currentPassword = currentUserDBHelper.getCurrentUserPwd();
				XMPPClient.connection = getReConnection();
				connection.login(XMPPClient.currentUserName,XMPPClient.currentPassword,"android_androidplat_2.1");
				showService();
				startStatisticsService();  
				
			}catch(Exception e){
				MobclickAgent.onEvent(context, "LoginXMPPClient reStarLogin Exception","LoginXMPPClient reStarLogin Exception");
				isLogin = false;
			}finally{
				DWConstantVariable.isResLogin =true;
			}
		Looper.myLooper().quit();
		Looper.loop();
		return isLogin;
	}

}
