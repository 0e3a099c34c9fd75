/*
 * Turns the XMPP reply to a registration request into UI actions and, where registration counts as
 * done, an automatic login. xmppCallback reduces the packet's error to one of three strings,
 * stored in the Bundle under "data". handleMessage then branches on that string and on type: with
 * 1 it shows toasts to the user, and with 0 it goes on to login without them.
 */
package com.cyraria.andriod.activity.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyraria.andriod.activity.LoginActivity;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.xmpp.LoginXMPPClient;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class RegisterHandler extends Handler implements XMPPCallbackInterface {
    Context registerActivity;
    ProgressDialog proDialog;
    String secussful;
    String register_fail;
    String name;
    String password;
    /**
     * Only 0 and 1 have branches below, and the value must be non-null because intValue() is
     * called on it.
     */
    Integer type;
    public RegisterHandler(Context registerActivity, ProgressDialog proDialog,String secussful,String register_fail,Integer type,String name,String password) {
        this.registerActivity = registerActivity; 
        this.proDialog = proDialog;
        this.secussful = secussful;
        this.register_fail = register_fail;
        this.type = type;
        this.name = name;
        this.password = password;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String result = msg.getData().getString("data");
        // Set before the branches, so it holds 1 whichever result arrives.
        DWConstantVariable.logintype = 1;
        MobclickAgent.onEvent(registerActivity, "RegisterHandler", "RegisterHandler message");
        if ("replay".equals(result)) {
        	if(proDialog!=null){
    			proDialog.dismiss();
    		}
        	Toast.makeText(registerActivity, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
        	// For the cast below, registerActivity must be an Activity; the login screen is opened
        	// with Form set to "splash", and the current screen is finished.
        	if(type.intValue() == 0){//直接跳转到登陆
   			 Intent intent = new Intent();
	            intent.putExtra("Form", "splash");
	            intent.setClass(registerActivity, LoginActivity.class);
	            registerActivity.startActivity(intent);
				 ((Activity)registerActivity).finish();
	        }
        }else if("secussce".equals(result)){
        	MobclickAgent.onEvent(registerActivity, "RegisterHandler secueed", "RegisterHandler secueed");
            // Login uses the registered name and password, and the dialog is passed on rather than
            // dismissed here.
            LoginXMPPClient login = new LoginXMPPClient(name,password, Integer.valueOf(1), proDialog,registerActivity);
            login.startLoginThread();
        	if(type.intValue() == 1){
        		Toast.makeText(registerActivity, secussful, Toast.LENGTH_SHORT).show();
           }
        }else{
        	if(type.intValue() == 1){
        		if(proDialog!=null){
        			proDialog.dismiss();
        		}
        		Toast.makeText(registerActivity, register_fail, Toast.LENGTH_SHORT).show();
        	}else{
        		// With type 0, a failed registration still attempts a login with the same
        		// credentials.
        		if(type.intValue() == 0){
        			LoginXMPPClient login = new LoginXMPPClient(name,password, Integer.valueOf(1), proDialog,registerActivity);
        			login.startLoginThread();
        		}
        	}
        } 
    }

    public void xmppCallback(Packet packet) {
        Message msg = new Message();
        Bundle data = new Bundle();
        XMPPError error = packet.getError();
        // No error gives "secussce", error code 88 gives "replay", and any other error gives
        // "fail".
        if (error == null){
        	   data.putString("data", "secussce");
        	}else if(error.getCode() == 88){
        	   data.putString("data", "replay");
        	}else{
        		data.putString("data", "fail");
        	}
        msg.setData(data);
        sendMessage(msg);
    }
}
