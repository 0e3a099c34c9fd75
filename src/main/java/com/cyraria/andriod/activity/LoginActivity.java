/*
 * Shows the sign-in screen and starts one of three login paths: a typed name and password passed
 * to an XMPP login client, or a Sina Weibo or Tencent QQ identity turned into a derived account
 * and registered through an XMPP sign-up client. Social credentials come from the "sinaWeibo" and
 * "qqweibo" shared preferences. When none are stored, an authorization flow runs first, and a
 * broadcast receiver registered in onCreate and removed in onDestroy picks up the Tencent token.
 * Static DWConstantVariable fields carry shared state: isqqlogin decides whether a received token
 * leads to a sign-up, and logintype is set by the account, phone and email tabs.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.handler.RegisterHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.SinaWeibo;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.ConfigUtil;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.LoginXMPPClient;
import com.cyraria.andriod.xmpp.SignUpXMPPClient;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.umeng.analytics.MobclickAgent;

/**
 * Login screen; every listener below is a field or an anonymous class bound in onCreate, so all of
 * them share the activity's mutable fields.
 */
public class LoginActivity extends BaseActivity {
	CurrentUserDBHelper currentUserDBHelper;
	EditText userEt, pwdEt;
	Button account, phone, email;
	ImageView lableimage;
	Button loginBtn, registerBtn, loginBtn_sina_wb;
	TextView forgetPwd;
	public final static int PROGRESS = 0;
	Boolean islogin = false;
	/**
	 * Progress dialog shared by every login path; each path reassigns it when it starts, and the
	 * error dialogs dismiss whichever one is current. It can stay null if the activity was
	 * finishing when a path started.
	 */
	ProgressDialog proDialog;
	/**
	 * Scratch values for the current attempt: name and password for typed login; nikeName, openId
	 * and pwd for the derived social-login account.
	 */
	String text, pwd, name, password, nikeName, openId;
	TextView title;
	Animation shake;
	/**
	 * Both hold this activity; AuthReceiver's callback uses ctx for preferences and context for
	 * the sign-up handler.
	 */
	Context context, ctx;
	TextView titleView;
	public static final int REQUEST_PICK_PICTURE = 1001;
    private LayoutInflater listlayout;
	private LayoutInflater layoutinflate;
	/**
	 * Tencent identity received by AuthReceiver, also copied into DWConstantVariable and the
	 * "qqweibo" preferences.
	 */
	public String mOpenId;
	public String mAccessToken;
	/**
	 * Set from the launching intent's "Form" extra.
	 */
	private boolean fromsplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen is built in code, with the shared header stacked above the login page in a
		// vertical LinearLayout, so findViewById below searches both.
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate =  this.getLayoutInflater();
    	listlayout =  this.getLayoutInflater();
        View topHead = layoutinflate.inflate(R.layout.header, null);//加载头部模板
        View list = listlayout.inflate(R.layout.loginpage,null); 
        myLayout.addView(topHead);
        myLayout.addView(list);
        setContentView(myLayout) ;//设置当前显示的布局
		// A missing "Form" extra passes null to endsWith, which throws a NullPointerException; the
		// catch turns that into false.
		try {
			fromsplash = "splash".endsWith(getIntent().getStringExtra("Form")) ? true
					: false;
		} catch (Exception e) {
			fromsplash = false;
		}
		context = this;
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.app_name));
		
		ctx = this;
		// Opened on the application context; later used to look up the current uid for the exit
		// statistic.
		currentUserDBHelper = new CurrentUserDBHelper(
				this.getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		loginBtn_sina_wb = (Button) findViewById(R.id.login_sina_wb);
		Button txLoginBtn = (Button) findViewById(R.id.login);

		loginBtn_sina_wb.setOnClickListener(weiboLogin);
		// The tag chooses the branch in weiboLogin, which reads it back with getTag.
		loginBtn_sina_wb.setTag("sina");
		title = (TextView) findViewById(R.id.username_view);
		account = (Button) findViewById(R.id.login_account);
		phone = (Button) findViewById(R.id.login_phone);
		email = (Button) findViewById(R.id.login_email);

		loginBtn = (Button) findViewById(R.id.login_btn_login);
		registerBtn = (Button) findViewById(R.id.friend_add);
		// The header's friend_add button is reused here as the register button.
		registerBtn.setVisibility(View.VISIBLE);
		registerBtn.setText("注册");
		lableimage = (ImageView) findViewById(R.id.login_image_lable);
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);
		userEt = (EditText) findViewById(R.id.username_edit);
		pwdEt = (EditText) findViewById(R.id.password_edit);
		// A forgotten password is handled by opening the web reset page in the browser.
		forgetPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("http://m.coupon-portal.example/signupforgetpwdfrom"));
				LoginActivity.this.startActivity(intent);
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isIndex", false);
				// Clearing isqqlogin means a Tencent token broadcast that arrives while
				// registration is shown does not start a QQ sign-up here.
				DWConstantVariable.isqqlogin = false;
				intent.setClass(LoginActivity.this, RegisterTabBarAcivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		loginBtn.setOnClickListener(loginClickListene);
		
		
		// 腾讯微薄登陆入口
		txLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set first so that AuthReceiver acts on the token that auth() will produce.
				DWConstantVariable.isqqlogin = true;
				SharedPreferences settings = getSharedPreferences(
						"qqweibo",
						Context.MODE_PRIVATE);
				String mOpenId = settings
						.getString("mOpenId", "none");
				// "none" marks that no open id is stored. Only then is the Tencent authorization
				// page shown; otherwise the stored id is reused without authorizing again.
				if (settings.getString("mOpenId",
						"none").equals("none")) {
					auth("YOUR_QQ_APP_ID", "_self");// 授权
				}else{
					nikeName = getString(R.string.qq_user);
					// Derived credentials: a stored open id "abc" gives account "qq_abc" and
					// password "qq_abcp".
					openId = "qq_" + mOpenId;
					pwd = openId + "p";
					// ProgressDialog.show needs a live window, so it is skipped while finishing,
					// and proDialog keeps its earlier value, possibly null.
					if (!isFinishing()) {
						proDialog = ProgressDialog.show(
								context,
								context.getString(R.string.logining),
								context.getString(R.string.please_later), true, true);
					}
					XMPPCallbackInterface callback = new RegisterHandler(
							context, proDialog, null, null, 0, openId, pwd);
					SignUpXMPPClient signClient = new SignUpXMPPClient(
							openId, nikeName, pwd, 0, callback);
					// If registerHandle returns false, the user sees the network-timeout dialog;
					// on true, RegisterHandler handles the result.
					boolean bol = signClient.registerHandle();
					if (!bol) {
						dialog(getString(R.string.internet_time_error));
					}
				}
			}
		});
		
		// The three tabs set the shared logintype (1 account, 2 phone, 3 email), change the input
		// label and icon, and give only the pressed tab its selected drawable.
		phone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DWConstantVariable.logintype = 2;
				title.setText(getString(R.string.strphwInputLabel));
				lableimage.setBackgroundResource(R.drawable.phone_login);
				email.setBackgroundResource(R.drawable.email_login);
				account.setBackgroundResource(R.drawable.account_login);
				phone.setBackgroundResource(R.drawable.phone_login1);
			}
		});

		email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DWConstantVariable.logintype = 3;
				title.setText(getString(R.string.stremwInputLabel));
				lableimage.setBackgroundResource(R.drawable.email_login);
				email.setBackgroundResource(R.drawable.email_login1);
				account.setBackgroundResource(R.drawable.account_login);
				phone.setBackgroundResource(R.drawable.phone_login);

			}
		});
		account.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DWConstantVariable.logintype = 1;
				title.setText(getString(R.string.strAccInputLabel));
				lableimage.setBackgroundResource(R.drawable.account_login);
				email.setBackgroundResource(R.drawable.email_login);
				account.setBackgroundResource(R.drawable.account_login1);
				phone.setBackgroundResource(R.drawable.phone_login);
			}
		});
		// Registered last so the receiver exists for the life of the activity; onDestroy
		// unregisters it.
		registerIntentReceivers();
	}

	/**
	 * Back with no repeat asks for exit confirmation instead of closing the screen. Every other
	 * key returns false without calling super, so this override does not pass it on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dialog();
			return true;
		}
		return false;

	}

	/**
	 * Exit confirmation; confirming records a usage statistic for the current uid before calling
	 * backHome().
	 */
	protected void dialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_q));
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Statistics.statistics(
									LoginActivity.this,
									SystemUtil.getUserStats(
											currentUserDBHelper.getCurrentUid(),
											0, 9, "1"), getApplicationContext());
							backHome();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Each return to the screen re-arms the QQ path, because AuthReceiver clears the flag
		// after one sign-up.
		DWConstantVariable.isqqlogin = true;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Handles what == 1 by reading the Sina uid from the "sinaWeibo" preferences and, if one is
	 * stored, running the same sign-up as weiboLogin; other message codes are ignored.
	 */
	Handler succeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SharedPreferences settings = getSharedPreferences(
						"sinaWeibo", Context.MODE_PRIVATE);
				String uid = settings.getString("uid"
						, "none");
				if (!settings.getString("uid",
						"none").equals("none")) {
					if (!isFinishing()) {
						proDialog = ProgressDialog
								.show(context,
										context.getString(R.string.logining),
										context.getString(R.string.please_later),
										true, true);
					}
					// For example, uid "42" becomes account "xl_42" with password "xl_42p".
					uid = "xl_"+uid;
					pwd = uid + "p";
					nikeName = getString(R.string.sina_user);
					XMPPCallbackInterface callback = new RegisterHandler(
							context, proDialog, null, null, 0, uid, pwd);
					SignUpXMPPClient signClient = new SignUpXMPPClient(uid,
							nikeName, pwd, 0, callback);
					boolean bol = signClient.registerHandle();
					if (!bol) {
						dialog(getString(R.string.internet_time_error));
					}
				}

			}
		}

	};

	/**
	 * 登录事件
	 */
	View.OnClickListener loginClickListene = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// With no network, the user is sent to wireless settings with request code 3 instead
			// of logging in.
			if (context != null && !SystemUtil.isHaveNet(context)) {
				Toast.makeText(LoginActivity.this,
						context.getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				((Activity)context).startActivityForResult(intent, 3);
			}else{
				
				try {
					// Checks run in this order: empty name, empty password, then a literal "null"
					// name or a space in either field. Each failure shows a toast and stops the
					// attempt.
					name = userEt.getText().toString();
				password = pwdEt.getText().toString();
				if ("".equals(name)) {
					Toast.makeText(
							getApplicationContext(),
							context.getString(R.string.login_name_null),
							2000).show();
					return;
				}
				if ("".equals(password)) {
					Toast.makeText(
							getApplicationContext(),
							context.getString(R.string.login_pass_null),
							2000).show();
					return;
				}
				if ("null".equals(name) || name.contains(" ")
						|| password.contains(" ")) {
					Toast.makeText(
							getApplicationContext(),
							context.getString(R.string.please_username_pwd_true),
							2000).show();
					return;
				}
				if ("".equals(password)) {
					Toast.makeText(
							getApplicationContext(),
							context.getString(R.string.login_pass_null),
							2000).show();
					return;
				}
				} catch (Exception e) {
					SystemUtil.Log(e);
					return;
				}
				
				try {
					if (!isFinishing()) {
						proDialog = ProgressDialog
								.show(LoginActivity.this,
										context.getString(R.string.logining),
										context.getString(R.string.please_later), true,
										true);
					}
					
					MobclickAgent.onEvent(context,"login loginClickListene","login loginClickListene");
					// The login runs on its own thread started by startLoginThread, so this
					// listener returns at once.
					LoginXMPPClient loginXmppClient = new LoginXMPPClient(name,
							password, Integer.valueOf(0),
							proDialog, context);
					loginXmppClient.startLoginThread();
					// The 20-second timeout is posted every time. When it runs, it shows the
					// timeout dialog, whose cancel button disconnects the XMPP client.
					Handler x = new Handler();
					x.postDelayed(new LoginWaithandler(), 20000);
				} catch (Exception e) {
					
				}
			}
		}

	};

	/**
	 * Records the button's tag as the current weibo in ConfigUtil, then branches on it. "sina"
	 * either starts Sina authorization with succeedHandler as its callback or signs up at once
	 * with the stored uid. "qq" opens AuthorizationActivity; "sohu" and "wangyi" only initialize
	 * their ConfigUtil data.
	 */
	View.OnClickListener weiboLogin = new View.OnClickListener() {
		public void onClick(View v) {
			ConfigUtil conf = ConfigUtil.getInstance();
			String curWeibo = String.valueOf(v.getTag());
			conf.setCurWeibo(curWeibo);
			if (curWeibo.equals("sina")) {
				SharedPreferences settings = getSharedPreferences(
						"sinaWeibo", Context.MODE_PRIVATE);
				String uid = settings.getString("uid"
						, "none");
				if (settings.getString("uid",
						"none").equals("none")) {
					new SinaWeibo(LoginActivity.this, succeedHandler);
				} else {
					if (!isFinishing()) {
						proDialog = ProgressDialog
								.show(context,
										context.getString(R.string.logining),
										context.getString(R.string.please_later),
										true, true);
					}
					uid = "xl_"+uid;
					pwd = uid + "p";
					nikeName = getString(R.string.sina_user);
					XMPPCallbackInterface callback = new RegisterHandler(
							context, proDialog, null, null, 0, uid, pwd);
					SignUpXMPPClient signClient = new SignUpXMPPClient(uid,
							nikeName, pwd, 0, callback);
					boolean bol = signClient.registerHandle();
					if (!bol) {
						dialog(getString(R.string.internet_time_error));
					}
				}
			} else if (curWeibo.equals("qq")) {
				conf.initQqData();
				Intent intent = new Intent(context, AuthorizationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (curWeibo.equals("sohu")) {
				// 初始化搜狐微博的认证
				conf.initSohuData();
			} else if (curWeibo.equals("wangyi")) {
				// 初始化网易微博的认证
				conf.initWangyiData();
			}
		}
	};

	/**
	 * 腾讯微薄广播
	 */
	public class AuthReceiver extends BroadcastReceiver {
		/**
		 * Receives the Tencent browser-auth broadcast and ignores one without an access_token.
		 * Otherwise the token is resolved to an open id asynchronously.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String access_token = bundle.getString("access_token");
			if (access_token != null) {
				mAccessToken = access_token;
				TencentOpenAPI.openid(access_token,
						new com.tencent.tauth.http.Callback() {

							@Override
							public void onSuccess(final Object obj) {
								// The callback may arrive off the main thread, so the work is
								// posted to the UI thread, where dialogs can be shown.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Acts only while isqqlogin is set. The flag is cleared at
										// the end, so one token causes one sign-up until onResume
										// or the QQ button sets it again.
										if(DWConstantVariable.isqqlogin){
											mOpenId = ((OpenId) obj).getOpenId();
											nikeName = getString(R.string.qq_user);
											openId = "qq_" + mOpenId;
											pwd = openId + "p";
											DWConstantVariable.weibologin = true;
											DWConstantVariable.mAccessToken = mAccessToken;
											DWConstantVariable.mOpenId = mOpenId;
											DWConstantVariable.weibotype = "qq";
											SharedPreferences sp = ctx
													.getSharedPreferences("qqweibo",
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp
													.edit();
											// Storing the id lets the QQ button skip authorization
											// next time; commit writes synchronously before the
											// sign-up starts.
											editor.putString("mAccessToken",
													mAccessToken);
											editor.putString("mOpenId", mOpenId);
											editor.commit();
	
											XMPPCallbackInterface callback = new RegisterHandler(
													context, proDialog, null, null, 0, openId, pwd);
											SignUpXMPPClient signClient = new SignUpXMPPClient(
													openId, nikeName, pwd, 0, callback);
											boolean bol = signClient.registerHandle();
											if (!bol) {
												dialog(getString(R.string.internet_time_error));
											}
											DWConstantVariable.isqqlogin = false;
										}
									}
								});
							}

							@Override
							public void onFail(int ret, String msg) {
								// Failure is swallowed and no message is shown.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						});
			}
		}
	}

	/**
	 * Opens TAuthView with the app key, the requested scope, the target and the callback URI; the
	 * resulting token arrives through AuthReceiver.
	 */
	private void auth(String clientId, String target) {
		Intent intent = new Intent(LoginActivity.this, TAuthView.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("scope", scope);
		// clientId目标应用的appkey
		intent.putExtra("target", target);
		intent.putExtra("callback", "tencentauth://auth.qq.com");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static flag outlives this activity, so it is cleared here.
		DWConstantVariable.isqqlogin = false;
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}

	/**
	 * Permissions requested from Tencent, sent as one comma-separated string.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private AuthReceiver receiver;

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach AuthReceiver.
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}
	
	
	/**
	 * Only PROGRESS gives a dialog, a progress dialog with the QQ token message; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.qq_token));
			break;
		}
		return dialog;
	}

	/**
	 * Error dialog built on the parent activity and skipped while finishing. Both buttons dismiss
	 * the current progress dialog; type 0 adds a cancel button that also disconnects the XMPP
	 * client.
	 */
	protected void dialog(String msg ,int type) {
		try {
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
				builder.setMessage(msg);
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (proDialog != null) {
									proDialog.dismiss();
								}
								dialog.dismiss();
							}
						});
				if(type == 0){
					builder.setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (proDialog != null) {
										proDialog.dismiss();
									}
									dialog.dismiss();
									XMPPClient.disconnect();
									dialog.dismiss();
								}
							});
				}
				builder.create().show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Timeout task posted by the login listener; it logs an analytics event and shows the
	 * cancellable timeout dialog.
	 */
	class LoginWaithandler implements Runnable {
		public void run() {
			MobclickAgent.onEvent(context,"login LoginWaithandler","login LoginWaithandler");
			dialog(getString(R.string.internet_time_error_1),0);
		}
	}
	/**
	 * Single-button error dialog on this activity; confirming also dismisses the current progress
	 * dialog.
	 */
	protected void dialog(String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							if (proDialog != null) {
								proDialog.dismiss();
							}
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

}
