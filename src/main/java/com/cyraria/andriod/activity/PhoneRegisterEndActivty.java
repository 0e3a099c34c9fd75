/*
 * Runs the last phone-registration step: registerValidate checks the form, then a RegisterThread
 * creates a SignUpXMPPClient whose reply comes back through RegisterHandler. A RegisterWaithandler
 * posted for 30 s later shows a timeout prompt unless the success branch has cleared isOutTime
 * first. On success, a LoginXMPPClient starts, proDialog becomes a login progress dialog, and a
 * LoginWaithandler is posted for 30 s later. The fields isOutTime, isReply, msg and proDialog
 * carry state between the click handler, the register thread and the delayed runnables.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.LoginXMPPClient;
import com.cyraria.andriod.xmpp.SignUpXMPPClient;
import com.cyraria.andriod.xmpp.XMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 手机注册最后一个页面
 */
public class PhoneRegisterEndActivty extends BaseActivity 
{
	
	Button phoneRegisterEditBtnNext;
	EditText phoneRegisterEditName;
	EditText phoneRegisterEditPass;
	TextView testTitle;
	TextView textReeor;
  	/**
  	 * Created in onCreate as the registering dialog and replaced by a login dialog on success, so
  	 * later dismiss calls act on whichever one is current.
  	 */
  	ProgressDialog proDialog;
	/**
	 * Phone number from the 'phone' extra set by PhoneRegisterVerificationActivity; it stays null
	 * when the intent has no extras.
	 */
	String phone;
	/**
	 * 检查用户名密码错误提示
	 */
	String msg;
	/**
	 * 是否超时，根据是否超时进行超时提示
	 */
	boolean isOutTime = true;
	TextView confirmPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.phone__register_end));
		proDialog = new ProgressDialog(this);
		proDialog.setTitle(R.string.registering);
		proDialog.setMessage(getString(R.string.please_later));
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			 phone = extras.getString("phone");
		}
		testTitle = (TextView)findViewById(R.id.title);
		testTitle.setText(R.string.register_phone_end);
		textReeor = (TextView)findViewById(R.id.phone_register_end_error);
		phoneRegisterEditName = (EditText)findViewById(R.id.phone_register_end_nmae);
		phoneRegisterEditPass = (EditText)findViewById(R.id.phone_register_end_password);
		confirmPassword = (TextView) findViewById(R.id.password_confirm);
		phoneRegisterEditBtnNext=(Button) findViewById(R.id.phone_register_end_submit);
		phoneRegisterEditBtnNext.setOnClickListener(btn_next);
	}
	/**
	 * 是否继续处理注册结果
	 * true：继续提示注册成功或失败
	 * false：注册回执未成功，已提示超时
	 */
	boolean isReply = true;
	/** 下一步方法 **/
	View.OnClickListener btn_next = new View.OnClickListener()
	{
	        public void onClick(View arg0) 
	        {
	        	proDialog.show();
	        	//进行注册
	        	try 
	        	{
	        		// The phone number is passed both as the user name and as the name argument,
	        		// so the typed name is not checked here; phone+"" turns a null phone into the
	        		// text "null".
	        		boolean isSubmit =  registerValidate(phone+"", phoneRegisterEditPass.getText()+"",phone,confirmPassword.getText()+"");
					 if (isSubmit)
					 {
							// Reset before each attempt because a failed callback from an earlier
							// attempt may have cleared it.
							isReply = true;
							RegisterThread registerThread = new RegisterThread();
							registerThread.start(); 
	       					final Handler handler = new Handler();  
		        			// 30000 ms = 30 s after submit, RegisterWaithandler runs on the main
		        			// thread and prompts if isOutTime is still true.
		        			handler.postDelayed(new RegisterWaithandler(), 30000);
						 }else{
								InputMethodManager imm = (InputMethodManager) PhoneRegisterEndActivty.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
						    		// 隐藏软键盘  
						    	imm.hideSoftInputFromWindow(phoneRegisterEditName.getWindowToken(), 0);    
							 if (proDialog != null) 
			    				{
						    		proDialog.dismiss();
			    				}
							 // msg holds the text set by registerValidate for the first check that
							 // failed.
							 registerDialog(msg);
						 }
				 	} 
	       			catch (Exception e)
	       			{
	       				if (proDialog != null)
	       				{
	       					proDialog.dismiss();
	       				}
	       				// Any exception while validating or starting the thread is reported as a
	       				// network problem.
	       				registerDialog(getString(R.string.internet_exception));
	       			}  
	        };
	};
	
	/**
	 * Confirm only closes the prompt, while cancel dismisses the progress dialog. With type 1,
	 * cancel also opens LoginActivity with Form=splash, disconnects XMPPClient and finishes; with
	 * other types, the disconnect happens only when proDialog is not null. Nothing is shown once
	 * the activity is finishing, and any exception is printed.
	 */
	protected void dialogLoing(String msg, int type) 
	{
		try
		{
			if(!isFinishing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg);
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (1 == type) 
						{
							if (proDialog != null) 
		    				{
					    		proDialog.dismiss();
		    				}
							Intent intent = new Intent();
							intent.putExtra("Form", "splash");
							intent.setClass(PhoneRegisterEndActivty.this, LoginActivity.class);
							PhoneRegisterEndActivty.this.startActivity(intent);
							XMPPClient.disconnect();
							finish();
						}else{
							if (proDialog != null) 
		    				{
					    		proDialog.dismiss();
					    		XMPPClient.disconnect();
		    				}
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();}
			} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Posted 30 s after login starts; it checks no flag, so the type-1 prompt appears whenever the
	 * activity is not finishing by then.
	 */
	class LoginWaithandler implements Runnable 
	{
		public void run()
		{
			MobclickAgent.onEvent(PhoneRegisterEndActivty.this, "login LoginWaithandler PhoneRegisterEndActivty", "login LoginWaithandler PhoneRegisterEndActivty");

			dialogLoing(getString(R.string.internet_time_error_1),1);
		}
	}
	
	
	class RegisterWaithandler implements Runnable 
	{
		public void run()
		{
			// isOutTime starts true and is set false only by the success branch of
			// RegisterHandler, so a failed or missing reply still leads to the prompt.
			if (isOutTime)
			{
				MobclickAgent.onEvent(PhoneRegisterEndActivty.this, "Register RegisterWaithandler PhoneRegisterEndActivty", "Register RegisterWaithandler PhoneRegisterEndActivty");

				dialogLoing(getString(R.string.internet_time_error_2),0);
			}
		}
	}
	
	/**
	 * Created on RegisterThread after Looper.prepare, so the no-argument Handler constructor binds
	 * it to that thread's looper; messages from xmppCallback are handled there.
	 */
	class RegisterHandler extends Handler implements	XMPPCallbackInterface
	{
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		// The 'data' value is "replay", "secussce" or "fail", as written by xmppCallback
    		// below.
    		String result = msg.getData().getString("data");
    		if ("replay".equals(result)) 
    		{
    			Toast.makeText(PhoneRegisterEndActivty.this, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
    		}
     		else if ("secussce".equals(result)) 
			{
	    		//注册成功
    			isOutTime = false;
    			if (proDialog != null)
				{
    				proDialog.dismiss();
				}
        		proDialog = new ProgressDialog(PhoneRegisterEndActivty.this);
    			proDialog.setTitle(R.string.logining);
    			proDialog.setMessage(getString(R.string.please_later));
    			proDialog.show();
    			
				//XMPP客户端登录
    			MobclickAgent.onEvent(PhoneRegisterEndActivty.this, "PhoneRegisterActivity RegisterHandler", "PhoneRegisterActivity RegisterHandler");

				// Login uses the stored phone number and the trimmed password text.
				LoginXMPPClient loginXMPPClient = new LoginXMPPClient(phone,SystemUtil.isStrNull(phoneRegisterEditPass.getText()).trim(), 1, proDialog,PhoneRegisterEndActivty.this);
				loginXMPPClient.startLoginThread();
				Toast.makeText(PhoneRegisterEndActivty.this,getString(R.string.register_secussful), Toast.LENGTH_SHORT).show();
				final Handler handler = new Handler();  
    			handler.postDelayed(new LoginWaithandler(), 30000);
			}
			else 
			{
	    		//注册失败
				if (proDialog != null) 
				{
		    		proDialog.dismiss();
				}
				Toast.makeText(PhoneRegisterEndActivty.this,getString(R.string.register_fail), Toast.LENGTH_SHORT).show();
				
			}
    	}

    	@Override
    	public void xmppCallback(Packet packet) 
    	{
    		// An AndroidIQPacket reporting failure sends "replay" and clears isReply, which skips
    		// the error check below. Other packet types fail the cast, the exception is printed,
    		// and the packet's error then decides the result.
    		Message msg = new Message();
      	    Bundle b = new Bundle();
      	    try 
      	    {
				AndroidIQPacket iq = (AndroidIQPacket)packet;
				boolean isSlideSucceed = iq.isSucceed();
				if (!isSlideSucceed)
				{
		      	    b.putString("data", "replay");
		    		// 将Bundle对象assign给Message
		    		msg.setData(b);
					sendMessage(msg);
					isReply = false;
				} 
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
      	    
      	    if (isReply)
			{
	      	    // No XMPP error counts as success; for example, a succeeded AndroidIQPacket
	      	    // without an error sends "secussce".
	      	    XMPPError error = packet.getError();
				if(error==null)
				{
		      	   b.putString("data", "secussce");
					}else{
				b.putString("data", "fail");
				}
	    		// 将Bundle对象assign给Message
	    		msg.setData(b);
				sendMessage(msg);
			}
		}
    }
	
   /**
	 * 注册线程
	 */
   public class RegisterThread extends Thread
    {
    	@Override
    	public void run() 
    	{
    		// The looper must exist before RegisterHandler and the Toast are created on this
    		// thread; Looper.loop() then keeps the thread delivering callback messages.
    		Looper.prepare();
			MobclickAgent.onEvent(PhoneRegisterEndActivty.this, "PhoneRegisterActivity RegisterThread", "PhoneRegisterActivity RegisterThread");

			XMPPCallbackInterface registerHandler = new PhoneRegisterEndActivty.RegisterHandler();
			SignUpXMPPClient signUpXMPPClient = new SignUpXMPPClient(SystemUtil.isStrNull(phone), SystemUtil.isStrNull(phoneRegisterEditName.getText()).trim(), SystemUtil.isStrNull(phoneRegisterEditPass.getText()).trim(), 1,registerHandler); 
				// A false return shows a network error at once; the timeout already posted by the
				// click handler still runs.
				if (!signUpXMPPClient.registerHandle()) 
				{
					Toast.makeText(PhoneRegisterEndActivty.this, R.string.register_internet_error, Toast.LENGTH_SHORT).show();
					if (proDialog != null) 
					{
			    		proDialog.dismiss();
					}
				}
    		Looper.loop();
		}	
    }
	
   protected void registerDialog(String mes)
   {
   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mes);
		builder.setTitle(getString(R.string.title));
		builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();
			}  
		});  
		AlertDialog dialog = builder.create();
		dialog.show();
   }
    /**
	 * 注册验证，未通过时错误提示保存在msg中
	 * @param Uset  用户名（手机号）
	 * @param pwd	密码
	 * @param name  名字
	 * @param configPass  确认密码
	 * @return 是否通过验证
	 */
	private boolean registerValidate(String Uset, String pwd,String name,String configPass)
	{
		// Checks run in order and the first failure sets msg: all three non-empty, user name
		// pattern, user name 6–16 chars, password 6–16 chars, then confirmation equal. For
		// example, user "13800000000" passes the pattern and its 11 characters fit the length
		// range, but password "abc12" stops at password_min_length.
		boolean isOk =  false;
		
		// Anchored: one or more lowercase ASCII letters or digits, so "Abc123" gives
		// username_not_chinese.
		String PATTERN = "^[a-z0-9]+$"; 		//仅小写字母和数字
		Pattern p = Pattern.compile(PATTERN);
		Matcher matcher = p.matcher(Uset);
		if (Uset.length() > 0 && pwd.length() > 0 && name.length() > 0)
		{
			if (matcher.matches())
			{
				if (Uset.length() < 6)
				{
					msg = getString(R.string.username_min_length);
				}else if (Uset.length() > 16) 
				{
					msg = getString(R.string.username_max_length);
				}else
				{
					if (pwd.length() < 6)
					{
						msg = getString(R.string.password_min_length);
					}else if (pwd.length() > 16)
					{
						msg = getString(R.string.password_max_length);
					}else
					{
						// Exact, case-sensitive comparison of the two password texts.
						if (!configPass.equals(pwd)){
							msg = getString(R.string.password_not_same);
						}else	isOk = true;

					}
				}
			} else 
			{
				msg = getString(R.string.username_not_chinese);
			}
		}  else 
		{
			msg = getString(R.string.pwd_required);
		}
		return isOk;
	}
}
