/*
 * Provides the account registration screen, plus shortcuts that sign a user up with a QQ or Sina
 * Weibo identity. The register button checks the form on the UI thread. RegisterThread then runs
 * the sign-up on its own looper, where RegisterLoginHandler gets the server reply and, on success,
 * starts a login. Two 30-second timers post timeout dialogs. The third-party paths build an
 * account name and password from a stored id and pass them to SignUpXMPPClient with a
 * RegisterHandler callback. All paths share isOutTime, isReply, msg and proDialog, and whichever
 * path runs last replaces proDialog.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.handler.RegisterHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.SinaWeibo;
import com.cyraria.andriod.util.ConfigUtil;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.LoginXMPPClient;
import com.cyraria.andriod.xmpp.SignUpXMPPClient;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.tencent.tauth.TAuthView;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class RegisterActivity extends BaseActivity {

	TextView username;
	TextView name;
	TextView password;
	TextView confirmPassword;
	TextView titleView;
	/**
	 * Progress dialog for sign-up. The third-party and login paths replace it, so every later
	 * dismiss acts on the newest one.
	 */
	ProgressDialog proDialog;
	/**
	 * Password for a third-party account, formed by appending "p" to the account name.
	 */
	String pwd;
	String openId;
	Button loginBtn_sina_wb;
	String nikeName;
	CurrentUserDBHelper currentUserDBHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);
		currentUserDBHelper = new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		proDialog = new ProgressDialog(this);
		proDialog.setTitle(R.string.registering);
		proDialog.setMessage(getString(R.string.please_later));
		username = (TextView)findViewById(R.id.username);
		name = (TextView)findViewById(R.id.nametxt);
		password = (TextView)findViewById(R.id.password);
		Button btn_register = (Button)findViewById(R.id.btn_register);
		confirmPassword = (TextView)findViewById(R.id.password_confirm);
		Button btn_register_return = (Button)findViewById(R.id.btn_register_return);
		loginBtn_sina_wb = (Button)findViewById(R.id.login_sina_wb);
		loginBtn_sina_wb.setOnClickListener(weiboLogin);
		loginBtn_sina_wb.setTag("sina");
		Button txLoginBtn = (Button)findViewById(R.id.login);
		// String.endsWith throws NullPointerException when the "Form" extra is missing, and the
		// catch turns that into false. Any extra that is a suffix of "splash" yields true.
		try{
			fromsplash = "splash".endsWith(this.getIntent().getStringExtra(
					"Form"));
		}catch (Exception e1) {
			fromsplash=false;
		}
		// isIndex keeps its default of true when the intent has no extras. With extras but no
		// "isIndex" key, getBoolean returns false.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			isIndex = extras.getBoolean("isIndex");
		}
		btn_register.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is shown before validation, so a failed check has to dismiss
				// it again.
				proDialog.show();
				try{
					// The username text is passed as both the username and the name argument. When
					// registerValidate returns false, it leaves its message in msg.
					if (registerValidate(username.getText()+"", password.getText()+"",username.getText()+"",confirmPassword.getText()+"")){
						new RegisterThread().start();
					}else{
						if (proDialog != null) {
							proDialog.dismiss();
						}
						registerDialog(msg);
					}
				}catch (Exception e) {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					registerDialog(getString(R.string.internet_exception));
				}
			}
		});
		txLoginBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				DWConstantVariable.isqqlogin = true;
				SharedPreferences settings = getSharedPreferences("qqweibo", Context.MODE_PRIVATE);
				String mOpenId = settings.getString("mOpenId", "none");
				// A missing mOpenId reads as "none" and sends the user to Tencent authorization.
				// Otherwise the stored id is registered at once.
				if(settings.getString("mOpenId","none").equals("none")){
					 auth("YOUR_QQ_APP_ID", "_self");
				}else{
					nikeName = getString(R.string.qq_user);
					// For mOpenId "123", the account is "qq_123" and the password is "qq_123p".
					openId = "qq_" + mOpenId;
					pwd = openId+"p";
					proDialog = ProgressDialog.show(RegisterActivity.this,getString(R.string.logining), getString(R.string.please_later), true, true);
					XMPPCallbackInterface callback = new RegisterHandler(RegisterActivity.this, proDialog, null, null,0,openId,pwd);
					SignUpXMPPClient signClient = new SignUpXMPPClient(openId, nikeName, pwd,0,callback);
					// A false result from registerHandle is reported as a connection timeout. The
					// server reply itself goes to RegisterHandler.
					boolean bol = signClient.registerHandle();
					if (!bol) {
						dialog(getString(R.string.internet_time_error));
					}
				}
			}
			
		});
		btn_register_return.setOnClickListener(new Button.OnClickListener() {
			@Override 
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isIndex", false);
				// This activity runs as a tab, so getParent returns the hosting tab activity,
				// which serves as the intent's context. REORDER_TO_FRONT brings an existing
				// LoginActivity forward instead of stacking a new one.
				intent.setClass(getParent(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				RegisterActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Shows msg in an alert whose single button only closes the alert, leaving proDialog as it is.
	 */
	protected void registerDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.title));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void onResume() {
	    super.onResume();
	    // Umeng analytics session tracking, paired with the call in onPause.
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
		
	/**
	 * Timeout dialog. Confirm only closes it. Cancel dismisses the progress dialog and drops the
	 * XMPP connection, and type 1 also opens LoginActivity flagged as coming from splash, then
	 * closes this screen. Nothing is shown once the activity is finishing, and exceptions are
	 * printed rather than thrown.
	 */
	protected void dialogLoing(String msg,final int type) {
		try {
			if(!this.isFinishing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setMessage(msg);
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(1== type){
							if(proDialog!=null)
								proDialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("Form", "splash");	
							intent.setClass(RegisterActivity.this,LoginActivity.class);
							RegisterActivity.this.startActivity(intent);
							XMPPClient.disconnect();
							RegisterActivity.this.finish();
						}else{
							// With type 0, the disconnect happens only when a progress dialog
							// exists.
							if(proDialog!=null){
								proDialog.dismiss();
								XMPPClient.disconnect();
							}
						}
					}
				});
				builder.create().show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Error text from the last failed registerValidate call, which the register button handler
	 * shows.
	 */
	String msg;
	/**
	 * Checks run in order and the first failure wins. All three fields must be non-empty, and the
	 * username may hold only lowercase ASCII letters and digits. Username and password must each
	 * be 6 to 16 characters, and the confirmation must equal the password. For example, "Abc123"
	 * fails the pattern and "abc12" fails the minimum length.
	 */
	private boolean registerValidate(String username,String password,String name,String configPass){
		if(username.length()>0&&password.length()>0&&name.length()>0){
		  Pattern p = Pattern.compile("^[a-z0-9]+$");
		  Matcher m = p.matcher(username);
		  if(!m.matches()){
			  msg = getString(R.string.username_not_chinese);
			  return false;
		  }
		  if(username.length()<6){
			  msg = getString(R.string.username_min_length);
			  return false;
		  }
		  if(username.length()>16){
			  msg = getString(R.string.username_max_length);
			  return false;
		  }
		  if(password.length()<6){
			  msg = getString(R.string.password_min_length);
			  return false;
		  }
		  if(password.length()>16){
			  msg = getString(R.string.password_max_length);
			  return false;
		  }
		  if(!configPass.equals(password)){
			  msg = getString(R.string.password_not_same);
			  return false;
		  }
		}else{
			msg = getString(R.string.username_and_pwd_required);
			return false;
		}
		return true;
	}
 
	/**
	 * Posted 30 seconds after a successful registration. It offers the type 1 dialog without
	 * checking whether the login has finished.
	 */
	class LoginWaithandler implements Runnable{
		@Override
		public void run() {
			MobclickAgent.onEvent(RegisterActivity.this, "Register LoginWaithandler", "Register LoginWaithandler");
			dialogLoing(getString(R.string.internet_time_error_1),1);
		}
	}
	
	/**
	 * Posted 30 seconds after sign-up starts. Only a success reply clears isOutTime, so any other
	 * outcome still raises the type 0 dialog.
	 */
	class RegisterWaithandler implements Runnable{
		@Override
		public void run() {
			if(isOutTime){
				MobclickAgent.onEvent(RegisterActivity.this, "Register RegisterWaithandler", "Register RegisterWaithandler");
				dialogLoing(getString(R.string.internet_time_error_2),0);
			}
		}
	}
	
	/**
	 * Unlike registerDialog, confirming here also dismisses the current progress dialog. Failures
	 * while building the dialog are logged through SystemUtil.
	 */
	protected void dialog(String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Chooses a branch from the clicked view's tag, which onCreate sets to "sina" for the Weibo
	 * button, and stores that tag in ConfigUtil first. The qq, sohu and wangyi branches only
	 * prepare ConfigUtil data, and qq also opens AuthorizationActivity.
	 */
	View.OnClickListener weiboLogin = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			  ConfigUtil conf = ConfigUtil.getInstance();
			  String curWeibo = v.getTag()+"";
			  conf.setCurWeibo(curWeibo);
			  if (curWeibo.equals("sina")) {  
				  //sina weibo login tag    
				  SharedPreferences settings = getSharedPreferences("sinaWeibo", Context.MODE_PRIVATE);
				  String uid = settings.getString("uid", "none");
				  // With no stored uid, SinaWeibo runs authorization and later reports back
				  // through succeedHandler.
				  if (settings.getString("uid","none").equals("none")) {//FIRST TIME--getAccessToken + getUid
					   new SinaWeibo(RegisterActivity.this, succeedHandler);
				  } else {
					  proDialog = ProgressDialog.show(RegisterActivity.this, getString(R.string.logining), 
								getString(R.string.please_later), true, true);
					  // For uid "42", this registers "xl_42" with the password "xl_42p".
					  String name = "xl_"+uid;
					  pwd = name+"p";
				      nikeName = getString(R.string.sina_user);
					  XMPPCallbackInterface callback = new RegisterHandler(RegisterActivity.this, proDialog, null, null,0,name,pwd);
					  SignUpXMPPClient signClient = new SignUpXMPPClient(name, nikeName, pwd,0,callback);
					  boolean bol = signClient.registerHandle();
					  if (!bol) {
					      dialog(getString(R.string.internet_time_error));
					  }
				  }
			  } else if(curWeibo.equals("qq")){
				  conf.initQqData();
				  Intent intent = new Intent(RegisterActivity.this, AuthorizationActivity.class);
				  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				  RegisterActivity.this.startActivity(intent);
			  } else if(curWeibo.equals("sohu")){
				  conf.initSohuData();
			  }else if(curWeibo.equals("wangyi")){
				  conf.initWangyiData();
			  }
		}
	};
	
	/**
	 * Receives the SinaWeibo result. A what of 1 makes it reread the uid and register it just as
	 * the stored-uid branch of weiboLogin does.
	 */
	Handler succeedHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SharedPreferences settings = getSharedPreferences("sinaWeibo", Context.MODE_PRIVATE);
				String uid = settings.getString("uid", "none");
				if (!settings.getString("uid","none").equals("none")) {
					proDialog = ProgressDialog.show(RegisterActivity.this,
							getString(R.string.logining), getString(R.string.please_later),
							true, true);
					uid = "xl_"+uid;
					pwd = uid+"p";
				    nikeName = getString(R.string.sina_user);
					XMPPCallbackInterface callback = new RegisterHandler(RegisterActivity.this, proDialog, null, null,0,uid,pwd);
					SignUpXMPPClient signClient = new SignUpXMPPClient(uid, nikeName, pwd,0,callback);
					boolean bol = signClient.registerHandle();
					if (!bol) {
						dialog(getString(R.string.internet_time_error));
					}
				}
			}
		}
	};
	
	/**
	 * Permission list sent to Tencent's TAuthView.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	boolean isIndex = true;
	private boolean fromsplash=false;
	/**
	 * Starts Tencent authorization with the given client id and target and the fixed scope. The
	 * result comes back through the tencentauth callback URI, not to this method.
	 */
	private void auth(String clientId, String target){
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", "tencentauth://auth.qq.com");
		startActivity(intent);
	}
	
    /**
     * Created inside RegisterThread after Looper.prepare, so its messages are handled on that
     * thread's looper, not on the UI thread. xmppCallback turns the server packet into a "replay",
     * "secussce" or "fail" string, and handleMessage acts on it.
     */
    class RegisterLoginHandler extends Handler implements XMPPCallbackInterface{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("data");
			if("replay".equals(result)){
				Toast.makeText(RegisterActivity.this, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
			}else if("secussce".equals(result)){
				// Clearing isOutTime stops RegisterWaithandler from raising its timeout dialog.
				isOutTime = false;
				if(proDialog!=null)
					proDialog.dismiss();
				proDialog = new ProgressDialog(RegisterActivity.this);
				proDialog.setTitle(R.string.logining);
				proDialog.setMessage(getString(R.string.please_later));
				proDialog.show();
				// Logs in with the trimmed username and password from the form, passing 1 and the
				// new progress dialog.
				LoginXMPPClient login = new LoginXMPPClient(username.getText().toString().trim(), password.getText().toString().trim(), Integer.valueOf(1), proDialog, RegisterActivity.this);
				login.startLoginThread();
				Toast.makeText(RegisterActivity.this, getString(R.string.register_secussful), Toast.LENGTH_SHORT).show();
				Handler x = new Handler();
				x.postDelayed(new LoginWaithandler(), 30000);
			}else{
				if(proDialog!=null)
					proDialog.dismiss();
				Toast.makeText(RegisterActivity.this, getString(R.string.register_fail), Toast.LENGTH_SHORT).show();	
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			try{
				// A packet that is not an AndroidIQPacket fails the cast. The error is printed,
				// and control falls through to the error check below.
				AndroidIQPacket iq = (AndroidIQPacket)packet;
				// An IQ that did not succeed sends "replay" and clears isReply, so the second
				// message below is not sent.
				if (!iq.isSucceed()){
					data.putString("data", "replay");
					msg.setData(data);
					this.sendMessage(msg);
					isReply = false;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (isReply) {
				XMPPError error = packet.getError();
				// A reply without an XMPP error counts as a successful sign-up.
				if (error == null) {
					data.putString("data", "secussce");
				} else {
					data.putString("data", "fail");
				}			
				msg.setData(data);
				this.sendMessage(msg);
			}
		}
    }
    
    /**
     * Timeout flags shared by all threads. isOutTime starts true and is cleared only on success,
     * and each RegisterThread run resets isReply.
     */
    boolean isOutTime = true;
    boolean isReply = true;
	public class RegisterThread extends Thread {
		@Override public void run() {
			// Preparing a looper lets this thread host the callback handler, the timeout handler
			// and the Toast. Looper.loop at the end keeps the thread alive to deliver their
			// messages.
			Looper.prepare();
			MobclickAgent.onEvent(RegisterActivity.this, "RegisterThread register", "RegisterThread register");
			isReply = true;
			XMPPCallbackInterface callback = new RegisterLoginHandler();
			SignUpXMPPClient signClient = new SignUpXMPPClient(SystemUtil.isStrNull(username.getText()).trim(),
					SystemUtil.isStrNull(username.getText()).trim(),
					SystemUtil.isStrNull(password.getText()).trim(), 0, callback);
			Handler x = new Handler();
			// The timeout is scheduled before registerHandle, so it also covers a call that
			// blocks.
			x.postDelayed(new RegisterWaithandler(), 30000);
			boolean messge = signClient.registerHandle();
			// A false result shows a network error toast. The pending timeout still fires, because
			// isOutTime stays true.
			if(!messge){
				Toast.makeText(RegisterActivity.this, R.string.register_internet_error, Toast.LENGTH_SHORT).show();
				if(proDialog!=null)
					proDialog.dismiss();
			}
			Looper.loop();	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first back press of a hold is handled here. Outside the splash flow the
		// activity finishes, and otherwise the inherited no-argument dialog is shown. The event
		// still goes to super either way.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			if(!fromsplash){
				this.finish();
			}else{
				dialog();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
