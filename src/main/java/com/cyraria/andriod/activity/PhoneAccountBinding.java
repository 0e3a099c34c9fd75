/*
 * Drives the screen where the signed-in user binds a mobile number to the account or removes that
 * binding, through UserBindingXMPPClient commands. The mobile button's view id holds its state
 * (NO_BINDING, CANCEL_CONFIRM, CANCEL_BINDING). mobileListener switches on that id, and setUI,
 * hasBinding and cancelBinding set it. Each request gets its own Handler subclass: the constructor
 * raises the shared progress dialog, and xmppCallback packs the reply into a Bundle and posts it,
 * so handleMessage updates the views on the handler's thread. Binding takes two steps: the first
 * reply stores myMobile and myCode, then phoneConfirmListener checks the typed code against myCode
 * before sending the confirm command.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

/**
 * @Title: PhoneAccountBinding.java
 * @Package com.cyraria.andriod.activity
 * @Description:用户电话绑定
 *
 */
public class PhoneAccountBinding extends BaseActivity {
	
	/**
	 * Application context set in onCreate and passed to each client's handle call.
	 */
	Context context;

	private EditText mobileEdit;
	private LinearLayout phoneFirmbar;
	private Button phoneFrimButton;
	private EditText phoneFirmEdit;

	private Button mobileButton;

	/**
	 * These values are written into mobileButton's id to mark its state and replace the layout id,
	 * so the code reaches the button only through its field.
	 */
	private static final int NO_BINDING = 0;
	private static final int CANCEL_BINDING = 3;
	private static final int CANCEL_CONFIRM = 4;
	/**
	 * Mobile number and code from the first bind reply; phoneConfirmListener compares the typed
	 * code with myCode and sends both back with the confirm command.
	 */
	String myMobile;
	String myCode;
	/**
	 * Cached current user loaded by setUI; the reply handlers change its mobile or mail and write
	 * it back with updateCurrentUser.
	 */
	User user;
	TextView testtitle;
	CurrentUserDBHelper currentUserDBHelper;
	ShareHandler shareHandler;

	/**
	 * One progress dialog shared by all handlers: the first handler constructor creates it, later
	 * ones show it again, and each reply path dismisses it.
	 */
	private ProgressDialog proDialog;


	/**
	 * 提示电话的方法
	 */
	View.OnClickListener mobileListener = new View.OnClickListener() {
		// Dispatches on the button's current id rather than on which view was tapped, so one
		// button steps through bind, abandon-confirm and unbind.
		public void onClick(View v) {
			String mail = null;
			// This local user shadows the field and only its uid is used here; the reply handlers
			// update the field loaded by setUI.
			User user = currentUserDBHelper.getCurrentUser();
			int id = v.getId();
			UserBindingXMPPClient mobileUserBinding = null;
			String mobileStr = SystemUtil.isStrNull(mobileEdit.getText());

			switch (id) {
			// Unbound state. Example: a valid number sends the set-binding request, and the id
			// becomes CANCEL_CONFIRM, so the next tap abandons the pending confirmation instead of
			// sending again.
			case NO_BINDING:

				if (!SystemUtil.isCellphone(mobileStr)) {
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.user_binding_message_input_mobile),
							Toast.LENGTH_LONG).show();
					return;
				}

				// Creating the handler also shows the progress dialog before the request goes out.
				UserBindingHandler ucallBackHandler = new UserBindingHandler(
						UserBindingXMPPClient.COMMAND_SET_USER_BINGING);
				mobileUserBinding = new UserBindingXMPPClient(user.getUid(),
						mail, mobileStr, null, UserBindingXMPPClient.COMMAND_SET_USER_BINGING,
						ucallBackHandler);
				// The code entry bar is shown and cleared at once, without waiting for the reply
				// that supplies myCode.
				phoneFirmbar.setVisibility(View.VISIBLE);
				phoneFirmEdit.setText("");

				mobileButton.setId(CANCEL_CONFIRM);
				mobileButton
						.setText(R.string.cancel_pingding_con);
				break;
			// Bound state, set by hasBinding: the request asks the server to remove the binding,
			// and BindingHandler clears the stored mobile when the reply arrives.
			case CANCEL_BINDING:

				BindingHandler callBackHandler = new BindingHandler(
						UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CANCEL);
				mobileUserBinding = new UserBindingXMPPClient(user.getUid(), mail
						, mobileStr, null, UserBindingXMPPClient.COMMAND_USER_BINGING_CANCEL,
						callBackHandler);
				break;
			// Pending-confirmation state: nothing is sent; the bar is hidden and cancelBinding
			// re-enables the field and returns the id to NO_BINDING.
			case CANCEL_CONFIRM:
				phoneFirmbar.setVisibility(View.GONE);
				cancelBinding(mobileEdit, mobileButton);
				break;
			default:
				break;
			}
			// Only the bind and unbind branches create a client; a failed cellphone check returns
			// earlier, and CANCEL_CONFIRM leaves this null.
			if (mobileUserBinding != null) {
				try {
					mobileUserBinding.handle(context);
				} catch (Exception e) {
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	};

	/**
	 * 确认电话
	 */
	View.OnClickListener phoneConfirmListener = new View.OnClickListener() {
		// Only when the typed code matches myCode from the first reply is the confirm command
		// sent, and it carries the stored myMobile, not the current text of mobileEdit.
		public void onClick(View v) {
			if (!SystemUtil.isStrNull(phoneFirmEdit.getText()).equals(myCode)) {

				Toast.makeText(getApplicationContext(),
						getString(R.string.confrim_num_error_tips),
						Toast.LENGTH_LONG).show();
				return;

			}else{
				UserBindingConfirmHandler confCallBackHandler = new UserBindingConfirmHandler(
						UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CONFIRM);
				UserBindingXMPPClient confMobileUserBinding = new UserBindingXMPPClient(
						currentUserDBHelper.getCurrentUid(), null, myMobile,
						myCode, UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CONFIRM, confCallBackHandler);
				try {
					confMobileUserBinding.handle(context);
				} catch (Exception ex) {
					Toast.makeText(PhoneAccountBinding.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
				// The bar is hidden once the request is sent; UserBindingConfirmHandler applies
				// the bound look later.
				phoneFirmbar.setVisibility(View.GONE);

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this.getApplicationContext();
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		setContentView(ActivityHeader.title(PhoneAccountBinding.this,
				R.layout.header, R.layout.account_phonebinging));
		testtitle = (TextView) findViewById(R.id.title);
		testtitle
				.setText(R.string.user_phone_binding);
		mobileEdit = (EditText) findViewById(R.id.account_binding_mobile_text);
		mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneFirmbar = (LinearLayout) findViewById(R.id.phone_confirmbar);
		phoneFrimButton = (Button) findViewById(R.id.account_binding_phone_button_finally);
		phoneFirmEdit = (EditText) findViewById(R.id.account_binding_phone_confirm_text);
		phoneFirmEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileButton = (Button) findViewById(R.id.account_binding_mobile_button);
		// Both listeners are attached once here; later state changes alter only the button's id
		// and text.
		mobileButton.setOnClickListener(mobileListener);
		phoneFrimButton.setOnClickListener(phoneConfirmListener);

		// Runs after every view is found, because setUI reads and changes them.
		setUI();
	}

	/**
	 * Resets the screen from the stored user: the button starts as NO_BINDING with an empty
	 * editable field, and a non-empty stored mobile switches it to the bound state. Example: after
	 * an unbind the stored mobile is "", its length is 0, so the screen stays unbound.
	 */
	public void setUI() {
		user = currentUserDBHelper.getCurrentUser();
		mobileButton.setId(NO_BINDING);
		mobileButton.setText(getString(R.string.user_binding_action_binding));
		mobileEdit.setEnabled(true);
		mobileEdit.setFocusable(true);
		mobileEdit.setFocusableInTouchMode(true);
		mobileEdit.setText("");
		String mobileStr = user.getMobile();

		if (mobileStr != null && mobileStr.length() > 0) {
			hasBinding(mobileEdit, mobileButton);
			mobileEdit.setText(mobileStr);
		}

	}

	/**
	 * 当绑定电话后，页面的设置
	 */
	public void hasBinding(View mf, Button bt) {

		// Locks the number field and makes the button the unbind action by giving it the
		// CANCEL_BINDING id.
		mf.setEnabled(false);
		mf.setFocusable(false);
		bt.setText(getString(R.string.user_binding_action_cancel_binding));
		bt.setId(CANCEL_BINDING);
	}

	/**
	 * 当取消绑定电话后，页面的设置
	 */
	public void cancelBinding(View mf, Button bt) {

		// Reverses hasBinding and also restores focus in touch mode; the NO_BINDING id makes the
		// next tap start a new bind.
		mf.setEnabled(true);
		mf.setFocusable(true);
		mf.setFocusableInTouchMode(true);
		bt.setText(getString(R.string.user_binding_action_binding));
		bt.setId(NO_BINDING);

	}

	/**
	 * Handles the unbind reply: xmppCallback stores the packet and an error flag, and
	 * handleMessage branches on the command given to the constructor.
	 */
	class BindingHandler extends Handler implements XMPPCallbackInterface {
		private int command;

		public int getCommand() {
			return command;
		}

		public BindingHandler(int command) {
			if (proDialog == null) {
				proDialog = ProgressDialog.show(PhoneAccountBinding.this,
						null, getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing()) {
				proDialog.show();
			}
			this.command = command;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so every outcome, failure included, closes the dialog.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			String mail = msg.getData().getString("mail");
			String mobile = msg.getData().getString("mobile");
			String code = msg.getData().getString("code");
			boolean error = msg.getData().getBoolean("error");

			// getBoolean returns false for a missing key, so only an explicit true from
			// xmppCallback reaches the failure branch.
			if (!error) {
				if (mail != null && code != null) {
					myCode = code;
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMail(mail);
				}
				if (mobile != null && code != null) {
					myMobile = mobile;
					myCode = code;
					Toast.makeText(PhoneAccountBinding.this,
							getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMobile(mobile);
				}

				// For the MOB_CANCEL command the field is unlocked, and the cached user's mobile
				// is emptied and saved, so setUI shows the unbound state next time.
				if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CONFIRM) {
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mobileEdit, mobileButton);
					currentUserDBHelper.updateCurrentUser(user);

				} else if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CANCEL) {
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mobileEdit, mobileButton);
					user.setMobile("");
					currentUserDBHelper.updateCurrentUser(user);
				}
			} else {
				Toast.makeText(PhoneAccountBinding.this,
						getString(R.string.user_binding_message_set_fail),
						Toast.LENGTH_LONG).show();
			}

		}

		/**
		 * The packet is cast to Serializable and stored under "data"; error records whether it
		 * carries an XMPPError. sendMessage moves the work to the looper of the thread that built
		 * this handler.
		 */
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
			this.sendMessage(msg);
		}
	}

	/**
	 * Handles the confirm reply. It reads the packet back as an AndroidIQPacket and marks an error
	 * with the string "error" instead of a boolean flag.
	 */
	class UserBindingConfirmHandler extends Handler implements
			XMPPCallbackInterface {
		private int command;

		public UserBindingConfirmHandler(int command) {
			if (proDialog == null) {
				proDialog = ProgressDialog.show(PhoneAccountBinding.this, null,
						getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing()) {
				proDialog.show();
			}
			this.command = command;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// Success needs both isSucceed on the packet and no "error" string; failing either
			// dismisses the dialog and shows the set-fail toast.
			boolean isSucceed = iqPacket.isSucceed();
			if (isSucceed) {
				String error = bundle.getString("error");
				if ("error".equals(error)) {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					Toast.makeText(PhoneAccountBinding.this,
							getString(R.string.user_binding_message_set_fail),
							Toast.LENGTH_LONG).show();
				} else {
					// For MOB_CONFIRM the field is locked, and the cached user is written to the
					// database with the mobile that UserBindingHandler set from the first reply.
					if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CONFIRM) {
						Toast.makeText(
								PhoneAccountBinding.this,
								getString(R.string.user_binding_message_confirm_binding),
								Toast.LENGTH_LONG).show();
						hasBinding(mobileEdit, mobileButton);
						currentUserDBHelper.updateCurrentUser(user);
					} else if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CANCEL) {
						Toast.makeText(
								PhoneAccountBinding.this,
								getString(R.string.user_binding_message_cancel_binding),
								Toast.LENGTH_LONG).show();
						cancelBinding(mobileEdit, mobileButton);
						user.setMobile("");
						currentUserDBHelper.updateCurrentUser(user);
					}
					// On success the whole reply bundle goes to ShareHandler.getInstance,
					// whichever command was sent, and the result is kept in shareHandler.
					shareHandler = ShareHandler.getInstance(
							PhoneAccountBinding.this, bundle,
							0);
					if (proDialog != null) {
						proDialog.dismiss();
					}
				}
			} else {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(PhoneAccountBinding.this,
						getString(R.string.user_binding_message_set_fail),
						Toast.LENGTH_LONG).show();
			}

		}

		/**
		 * The "error" string is added only when the packet has an XMPPError, which is the check
		 * handleMessage makes.
		 */
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/**
	 * Handles the reply to the first bind request, whose binding carries the number and the code
	 * the user must type.
	 */
	class UserBindingHandler extends Handler implements XMPPCallbackInterface {
		private int command;

		public int getCommand() {
			return command;
		}

		public UserBindingHandler(int command) {
			if (proDialog == null) {
				proDialog = ProgressDialog.show(PhoneAccountBinding.this,
						null, getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing()) {
				proDialog.show();
			}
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

			// A reply holding mobile and code sets myMobile, myCode and the cached user's mobile
			// in memory; UserBindingConfirmHandler calls updateCurrentUser after confirmation.
			if (!error) {
				if (mail != null && code != null) {
					myCode = code;
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMail(mail);
				}
				// Example: a binding with mobile and code but no mail skips the mail block and
				// fills only myMobile and myCode, which phoneConfirmListener needs.
				if (mobile != null && code != null) {
					myMobile = mobile;
					myCode = code;
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.confrim_num_from_phone),
							Toast.LENGTH_LONG).show();
					user.setMobile(mobile);
				}

				if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CONFIRM) {
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mobileEdit, mobileButton);
					currentUserDBHelper.updateCurrentUser(user);

				} else if (command == UserBindingXMPPClient.COMMAND_USER_BINGING_MOB_CANCEL) {
					Toast.makeText(
							PhoneAccountBinding.this,
							getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mobileEdit, mobileButton);
					user.setMobile("");
					currentUserDBHelper.updateCurrentUser(user);
				}
			} else {
				// On failure the confirm bar is hidden and the button text goes back to the bind
				// label.
				Toast.makeText(PhoneAccountBinding.this,
						getString(R.string.user_binding_message_set_fail),
						Toast.LENGTH_LONG).show();
				phoneFirmbar.setVisibility(View.GONE);
				mobileButton
						.setText(getString(R.string.user_binding_action_binding));

			}

		}

		/**
		 * Adds the error flag, then either the server's message or the binding's mail, mobile and
		 * code. Each is put only when non-null, so a missing key reads back as null in
		 * handleMessage.
		 */
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.setData(data);
			if (packet.getError() == null) {
				data.putBoolean("error", false);
			} else {
				data.putBoolean("error", true);
			}
			if (packet instanceof UserBindingPacket) {
				UserBindingPacket binding = (UserBindingPacket) packet;
				// When the packet has a message, mail, mobile and code are not copied, so
				// handleMessage sets no code for that reply.
				if (binding.getMessage() != null) {
					data.putString("message", binding.getMessage());
				} else {
					UserBinding userBinding = binding.getBinding();
					if (userBinding != null) {
						if (userBinding.getMail() != null) {
							data.putString("mail", userBinding.getMail());
						}
						if (userBinding.getMobile() != null) {
							data.putString("mobile", userBinding.getMobile());
						}
						if (userBinding.getCode() != null) {
							data.putString("code", userBinding.getCode());
						}
					}
				}
			}

			this.sendMessage(msg);
		}
	}
}
