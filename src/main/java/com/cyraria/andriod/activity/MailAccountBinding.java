/*
 * Screen that binds an email address to the current user in two steps over XMPP. Tapping the mail
 * button sends the address, and the server's reply carries a code that is kept in myCode. The user
 * must type that code back before a confirm request is sent. The mail button's view id doubles as
 * the state that decides what a tap does. Each request gets its own Handler subclass, which
 * receives the packet in xmppCallback, repackages it into a Bundle and applies the result in
 * handleMessage, saving the user through CurrentUserDBHelper.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserBindingXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserBindingPacket;
import com.cyraria.openfire.model.User;
import com.cyraria.openfire.model.UserBinding;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class MailAccountBinding extends BaseActivity {
	private EditText mailEdit;
	private EditText confirmEdit;
	private Button confirmButton;
	private Button mailButton;
	private LinearLayout confirmbar;
	/**
	 * Shared by all three handler types: each constructor shows it, creating it on first use as a
	 * cancelable indeterminate dialog, and the handlers dismiss it.
	 */
	private ProgressDialog proDialog;
	/**
	 * These values are assigned as the mail button's view id and read back through
	 * paramView.getId() in mailListener, so they must stay distinct.
	 */
	private static final int NO_BINDING = 0;
	 
	/** 取消绑定 */
	private static final int CANCEL_BINDING = 3;

	/** 取消绑定提交 */
	private static final int CANCEL_CONFIRM = 4;
	/**
	 * Set from the server's reply to the first binding request; confirmListener compares the typed
	 * code against myCode, so any entry is rejected before that reply arrives.
	 */
	String myMail;
	String myCode;
	/**
	 * The user record that the handlers edit and save; it is loaded in setUI, and its mail is set
	 * when the code reply arrives, so a later confirm persists it.
	 */
	User user;
	TextView testtitle;
	Context context;
	ShareHandler shareHandler;
	CurrentUserDBHelper currentUserDBHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the no-title feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		context = this.getApplicationContext();
		currentUserDBHelper = new CurrentUserDBHelper(
				this.getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		setContentView(ActivityHeader.title(this,
				R.layout.header, R.layout.account_mailbinding));
		 testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.user_mail_binding);
		mailEdit = (EditText) findViewById(R.id.account_binding_mail_text);
		confirmEdit = (EditText) findViewById(R.id.account_binding_mail_confirm_text);
		confirmButton = (Button) findViewById(R.id.account_binding_mail_button_finally);
		confirmbar = (LinearLayout) findViewById(R.id.confirmbar);
		mailButton = (Button) findViewById(R.id.account_binding_mail_button);

		mailButton.setOnClickListener(mailListener);
		confirmButton.setOnClickListener(confirmListener);
		setUI();

	}
	public void setUI() {
		user = currentUserDBHelper.getCurrentUser();
		// Starts from the unbound state each time; setId replaces the layout id, so after this the
		// button can no longer be found by its R.id.
		this.mailButton.setId(NO_BINDING);
		this.mailButton.setText(this
				.getString(R.string.user_binding_action_binding));
		mailEdit.setEnabled(true);
		mailEdit.setFocusable(true);
		mailEdit.setFocusableInTouchMode(true);
		mailEdit.setText("");

		String mailStr = user.getMail();
		// A stored, non-empty mail means the account is already bound, so the field is locked and
		// the button offers cancelling instead.
		if (mailStr != null && mailStr.length() > 0) {
			hasBinding(mailEdit, mailButton);
			mailEdit.setText(mailStr);
		}

	}
	 View.OnClickListener confirmListener = new View.OnClickListener() {

		public void onClick(View paramView) {
			String confirmNum =SystemUtil.isStrNull(confirmEdit.getText());
			// The check is local, against the code the server returned; on a mismatch the field is
			// cleared and nothing is sent.
			if (!confirmNum.equals(myCode)) {
				Toast.makeText(MailAccountBinding.this.getApplicationContext(), MailAccountBinding.this
						.getString(R.string.confrim_num_error_tips),
						Toast.LENGTH_LONG).show();
				confirmEdit.setText("");
			} else {
				// The handler is built first because its constructor shows the progress dialog
				// before the request goes out.
				UserBindingConfirmHandler confCallBackHandler = new UserBindingConfirmHandler(
						UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CONFIRM);
				UserBindingXMPPClient confMobileUserBinding = new UserBindingXMPPClient(
						currentUserDBHelper.getCurrentUid(), myMail, null,
						myCode, UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CONFIRM, confCallBackHandler);
				try {
					confMobileUserBinding.handle(context);
				} catch (Exception e) {
					Toast.makeText(MailAccountBinding.this,
							MailAccountBinding.this
									.getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
				// Hides the code bar whether or not handle threw.
				confirmbar.setVisibility(View.GONE);
			}
		}
	};

	/** 邮箱OnClick监听 */
	View.OnClickListener mailListener = new View.OnClickListener() {

		public void onClick(View paramView) {

			// This local copy is used only for its uid; the handlers work on the field user, not
			// on this one.
			User user = currentUserDBHelper.getCurrentUser();
			int id = paramView.getId();
			UserBindingXMPPClient mailUserBinding = null;
			String mailStr = SystemUtil.isStrNull(mailEdit.getText());
			String mobileStr =null;
			switch (id) {
			// Example: an empty field, or one that fails SystemUtil.isEmail, only shows the input
			// prompt and leaves mailUserBinding null, so no request is sent.
			case NO_BINDING:
				if (mailStr.length() <= 0) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_input_mail),
							Toast.LENGTH_LONG).show();
				} else if (!SystemUtil.isEmail(mailStr)) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_input_mail),
							Toast.LENGTH_LONG).show();
				} else {
					UserBindingHandler ucallBackHandler = new UserBindingHandler(
							UserBindingXMPPClient.COMMAND_SET_USER_BINGING);
					mailUserBinding = new UserBindingXMPPClient(user.getUid(),
							mailStr, mobileStr, null, UserBindingXMPPClient.COMMAND_SET_USER_BINGING, ucallBackHandler);
					// Shows the code entry bar and moves the button to CANCEL_CONFIRM, so the next
					// tap abandons the pending binding instead of sending again.
					confirmbar.setVisibility(View.VISIBLE);
					confirmEdit.setText("");
					mailButton.setId(CANCEL_CONFIRM);
					mailButton
							.setText(R.string.cancel_pingding_con);
				}
				break;
			case CANCEL_BINDING:
				// The handler is built with COMMAND_USER_BINGING_MAIL_CANCEL, which selects the
				// cancel branch of its handleMessage; the request itself carries
				// COMMAND_USER_BINGING_CANCEL.
				BindingHandler callBackHandler = new BindingHandler(UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CANCEL);
				mailUserBinding = new UserBindingXMPPClient(user.getUid(),
						mailStr, mobileStr, null, UserBindingXMPPClient.COMMAND_USER_BINGING_CANCEL, callBackHandler);

				break;
			// Only resets the UI locally and falls into default, leaving mailUserBinding null, so
			// nothing is sent.
			case CANCEL_CONFIRM:
				confirmbar.setVisibility(View.GONE);
				cancelBinding(mailEdit, mailButton) ;
			default:
				break;
			}
			// Single dispatch point for every case that built a client; a thrown exception becomes
			// a network error toast.
			if (mailUserBinding != null) {
				try {
					mailUserBinding.handle(context);
				} catch (Exception e) {
					Toast.makeText(MailAccountBinding.this,
							MailAccountBinding.this
									.getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		}


	};
	/**
	 * Handles the reply to the confirm request from confirmListener. It is created on the UI
	 * thread, so the no-argument Handler constructor binds it to that thread's looper, and
	 * handleMessage runs there even when xmppCallback is called from elsewhere.
	 */
	class UserBindingConfirmHandler extends Handler implements
	XMPPCallbackInterface {
		private int command;
		public UserBindingConfirmHandler(int command) {
			if (proDialog == null) {
				proDialog = ProgressDialog.show(MailAccountBinding.this, null,
						getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing())
				proDialog.show();
			this.command = command;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			// This is the packet that xmppCallback stored; the error key is examined only when
			// isSucceed returns true.
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");

			if (iqPacket.isSucceed()) {
				// xmppCallback writes 407 for that error code and error for any other code, and
				// leaves the key absent when the packet carries no error.
				if ("error".equals(bundle.getString("error"))) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_set_fail),
							Toast.LENGTH_LONG).show();
				} else if ("407".equals(bundle.getString("error"))) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_error),
							Toast.LENGTH_LONG).show();

				} else {
					if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CONFIRM) {
						Toast.makeText(
								MailAccountBinding.this,
								getString(R.string.user_binding_message_confirm_binding),
								Toast.LENGTH_LONG).show();
						hasBinding(mailEdit, mailButton);
						// Saves the user whose mail was set when UserBindingHandler received the
						// code reply.
						currentUserDBHelper.updateCurrentUser(user);
					} else if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CANCEL) {
						Toast.makeText(
								MailAccountBinding.this,
								getString(R.string.user_binding_message_cancel_binding),
								Toast.LENGTH_LONG).show();
						cancelBinding(mailEdit, mailButton);
						user.setMail("");
						currentUserDBHelper.updateCurrentUser(user);
					}
					shareHandler = ShareHandler.getInstance(MailAccountBinding.this,
							bundle, 0);
					if (proDialog != null) {
						proDialog.dismiss();
					}
				}
			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError xe = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (xe != null) {
				if (xe.getCode() == 407) {
					data.putString("error", "407");

				} else {
					data.putString("error", "error");
				}
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
	/**
	 * Handles the reply to the first binding request, which delivers the mail and the code. It is
	 * built with COMMAND_SET_USER_BINGING, so neither command branch in handleMessage runs for it.
	 */
	class UserBindingHandler extends Handler implements XMPPCallbackInterface {
		private int command;

		public int getCommand() {
			return command;
		}

		public UserBindingHandler(int command) {
			if (proDialog == null) {
				proDialog = ProgressDialog.show(MailAccountBinding.this, null,
						getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing())
				proDialog.show();
			this.command = command;
		}

		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			String mail = msg.getData().getString("mail");
			String mobile = msg.getData().getString("mobile");
			String code = msg.getData().getString("code");
			boolean error = msg.getData().getBoolean("error");
			if (!error) {
				// Both values must be present; storing them arms confirmListener and stages the
				// mail on user without saving it yet.
				if (mail != null && code != null) {
					myMail = mail;
					myCode = code;
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMail(mail);
				}
				if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CONFIRM) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mailEdit, mailButton);
					currentUserDBHelper.updateCurrentUser(user);
				} else if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CANCEL) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mailEdit, mailButton);
					user.setMail("");
					currentUserDBHelper.updateCurrentUser(user);
				}
			} else {
				Toast.makeText(MailAccountBinding.this,
						getString(R.string.user_binding_message_error),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.setData(data);
			XMPPError xe = packet.getError();

			// A missing error counts as success; any XMPPError sets the flag, and the error code
			// is not checked here.
			if (xe == null) {
				data.putBoolean("error", false);
			} else {
				data.putBoolean("error", true);
			}

			if (packet instanceof UserBindingPacket) {
				UserBindingPacket binding = (UserBindingPacket) packet;
				// A server message takes the place of the binding fields, so mail and code stay
				// absent and handleMessage stores no code.
				if (binding.getMessage() != null) {
					// 服务器返回信息
					data.putString("message", binding.getMessage());
				} else {
					UserBinding bind = binding.getBinding();
					if (bind != null) {
						if (bind.getMail() != null)
							data.putString("mail", bind.getMail());
						if (bind.getMobile() != null)
							data.putString("mobile", bind.getMobile());
						if (bind.getCode() != null)
							data.putString("code", bind.getCode());
					}
				}
			}

			sendMessage(msg);
		}
	}
	/**
	 * Locks the field and switches the button to CANCEL_BINDING. setFocusable(false) also turns
	 * off focus in touch mode, which is why cancelBinding restores both flags.
	 */
	public void hasBinding(View view, Button button) {
		view.setEnabled(false);
		view.setFocusable(false);
		button.setText(this
				.getString(R.string.user_binding_action_cancel_binding));
		button.setId(CANCEL_BINDING);
	}
	public void cancelBinding(View view, Button button) {
		view.setEnabled(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		button.setText(this.getString(R.string.user_binding_action_binding));
		button.setId(NO_BINDING);
	}
	/**
	 * Handles the cancel request from mailListener. Its xmppCallback adds only the packet and the
	 * error flag, so mail and code are absent in handleMessage and only the command branch acts.
	 * On success it unlocks the field, clears the mail and saves the user.
	 */
	class BindingHandler extends Handler implements XMPPCallbackInterface {
		private int command;

		public int getCommand() {
			return command;
		}

		public BindingHandler(int command) {
			if (proDialog == null) {
				proDialog = ProgressDialog.show(MailAccountBinding.this, null,
						getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing())
				proDialog.show();
			this.command = command;
		}

		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			String mail = msg.getData().getString("mail");
			String mobile = msg.getData().getString("mobile");
			String code = msg.getData().getString("code");
			boolean error = msg.getData().getBoolean("error");
			if (!error) {
				if (mail != null && code != null) {
					myMail = mail;
					myCode = code;
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMail(mail);
				}
				if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CONFIRM) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mailEdit, mailButton);
					currentUserDBHelper.updateCurrentUser(user);
				} else if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MAIL_CANCEL) {
					Toast.makeText(
							MailAccountBinding.this,
							getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mailEdit, mailButton);
					user.setMail("");
					currentUserDBHelper.updateCurrentUser(user);
				}
			} else {
				Toast.makeText(MailAccountBinding.this,
						getString(R.string.user_binding_message_set_fail),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();

			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			if (packet.getError() == null) {
				data.putBoolean("error", false);
			} else {
				data.putBoolean("error", true);
			}

			sendMessage(msg);
		}
	}
}
