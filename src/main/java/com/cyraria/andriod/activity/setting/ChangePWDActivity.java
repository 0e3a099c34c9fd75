/*
 * Lets the user change their password. A tap on the button checks the old password against the one
 * stored locally by CurrentUserDBHelper, and requires the new and confirm entries to be equal and
 * at least six characters long. It then sends the new password through SignUpXMPPClient. The reply
 * arrives at a ChangePWDHandler, which moves it onto the thread that created the handler,
 * dismisses the progress dialog and shows the result. Only on success is the locally stored
 * password replaced, so the next change must start from the new one.
 */
package com.cyraria.andriod.activity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.BaseActivity;
import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.SignUpXMPPClient;
import com.cyraria.openfire.model.User;

import org.jivesoftware.smack.packet.Packet;

public class ChangePWDActivity extends BaseActivity implements OnClickListener {

	TextView testtitle;
	private EditText oldPass;
	private EditText newPass;
	private EditText cfmPass;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	/**
	 * Shared across taps: it is created on the first request and shown again on later ones, so one
	 * dialog instance serves every attempt.
	 */
	private ProgressDialog proDialog;
	Context context;
	CurrentUserDBHelper currentUserDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = this.getLayoutInflater();
		listlayout = this.getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.header, null);
		View list = listlayout.inflate(R.layout.change_pwd, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		this.setContentView(myLayout);
		context = this.getApplicationContext();
		this.currentUserDBHelper = new CurrentUserDBHelper(this.getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.user_setting_change_pass);
		Button changeButton = (Button) findViewById(R.id.user_setting_button);
		oldPass = (EditText) findViewById(R.id.user_setting_old_pass);
		newPass = (EditText) findViewById(R.id.user_setting_new_pass);
		cfmPass = (EditText) findViewById(R.id.user_setting_cfm_pass);
		changeButton.setOnClickListener(ChangePWDActivity.this);
	}

	/**
	 * It is built on the main thread inside onClick, so its messages are handled there whichever
	 * thread calls xmppCallback.
	 */
	class ChangePWDHandler extends Handler implements XMPPCallbackInterface{

		public ChangePWDHandler(){
			if(proDialog == null){
				// The dialog is indeterminate and cancelable, with no title.
				proDialog = ProgressDialog.show(ChangePWDActivity.this,
						null, getString(R.string.please_later), true, true);
			}else if(!proDialog.isShowing()){
				proDialog.show();
			}
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			proDialog.dismiss();
			Toast info = Toast.makeText(ChangePWDActivity.this, "",
					Toast.LENGTH_LONG);
			// 0 means the server reply carried no error; see xmppCallback.
			if (msg.what == 0) {
				info.setText(getString(R.string.user_setting_pass_message_success));
				// This keeps the locally stored password in step with the server, so the next
				// old-password check matches.
				currentUserDBHelper
						.setCurrentUserPwd(SystemUtil.isStrNull(newPass.getText()));
			} else {
				info.setText(getString(R.string.user_setting_pass_message_fail));
			}
			info.show();
		}
		public void xmppCallback(Packet packet) {
			if(packet.getError() == null){
				this.sendEmptyMessage(0);
			}else{
				this.sendEmptyMessage(1);
			}
			
		}
	}

	public void onClick(View v) {
		String password = currentUserDBHelper.getCurrentUserPwd();
		Toast info = Toast
				.makeText(
						this,
						getString(R.string.user_setting_pass_message_fail),
						Toast.LENGTH_SHORT);
		// Example: a stored "secret1" and an old field of "secret1" pass this check; a new entry
		// of "abc12" then has five characters, fails the length test and shows the new-password
		// hint.
		if (password.equals(SystemUtil.isStrNull(oldPass.getText()))) {
			String npass = SystemUtil.isStrNull(newPass.getText());
			String cpass = SystemUtil.isStrNull(cfmPass.getText());
			if (npass.length() >= 6 && cpass.length() >= 6) {
				if (npass.equals(cpass)) {
					User user = currentUserDBHelper.getCurrentUser();
					// Creating the handler here shows the progress dialog before the request is
					// sent.
					XMPPCallbackInterface callBackHandler = new ChangePWDHandler();
					SignUpXMPPClient changePwd = new SignUpXMPPClient(
							user.getUsername(), user.getName(), npass, 0, callBackHandler);
					try{
						changePwd.handle(context);
					}catch(Exception e){
						// A thrown exception only produces the network error message.
						Toast.makeText(this,
								getString(R.string.internet_error),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					info.setText(getString(R.string.user_setting_pass_no_same));
					info.show();
				}
			} else {
				info.setText(getString(R.string.user_setting_new_pass_hint));
				info.show();
			}

		} else {
			info.setText(getString(R.string.user_setting_cfm_same_old));
			info.show();
		}
	}
}
