/*
 * A feedback form that sends the typed text as an XMPP chat message over the shared XMPPClient
 * connection. When it is started with a non-empty "msn" extra, it switches to merchant-report
 * mode: it shows that message, changes the title and hint, and adds the mcid and message to the
 * body. Every body also carries the last known location, or fixed fallback coordinates, and the
 * device's model, device and product strings. A separate button dials the support number.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.XMPPClient;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class FeedBackActivity extends BaseActivity {
	TextView feedbackText, testtitle, dis_msg;
	Button submitBtn, method_phone_button;
	String latitude;
	String longitude;
    private BDLocation myLocation;
	Location location = null;
	int currentVersion;
	Context context;
	Build bd = new Build();
	Bundle extras;
	String message = "",mcid="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(ActivityHeader.title(this, R.layout.header,
				R.layout.feed_back)); // 把activity交给activityHeader去管理
		testtitle = (TextView) findViewById(R.id.title); // 获取标题框
		testtitle.setText(R.string.feedback); // 设置标题

		extras = getIntent().getExtras();
		// The location is read once here, so a fix obtained later is not included in the message.
		myLocation=BaiduMapUtil.location;
        if (myLocation!=null) {
			latitude = String.valueOf(myLocation.getLatitude());
			longitude = String.valueOf(myLocation.getLongitude());
        } else {
        	// These fallback coordinates are used when no fix is available yet.
        	latitude = Double.toString(22.546054);
    		longitude = Double.toString(114.025974);
        }
        feedbackText = (TextView) findViewById(R.id.feedback_t);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(feedbackText.getWindowToken(),0);// 隐藏软键盘
		submitBtn = (Button) findViewById(R.id.submit_b);
		dis_msg = (TextView) findViewById(R.id.dis_msg);
		/** 直拨电话 */
		method_phone_button = (Button) findViewById(R.id.method_phone_button);
		method_phone_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + getString(R.string.abooutus_tel)));
				startActivity(intent);
			}
		});
		if (extras != null) {
			message = extras.getString("msn");
			mcid = extras.getString("mcid");
			// A null or empty msn keeps the plain feedback layout and body.
			if (message != null && !"".equals(message)) {
				dis_msg.setVisibility(View.VISIBLE);
				dis_msg.setText(message);
				testtitle.setText(R.string.feedback1);
				feedbackText.setHint(getString(R.string.feedback_hint));
			}
		}
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and whitespace-only input are rejected with a toast, and nothing is
				// sent.
				if (feedbackText.getText() == null
						|| "".equals(SystemUtil.isStrNull(feedbackText
								.getText()))
						|| "".equals(SystemUtil.isStrNull(feedbackText
								.getText()).trim())) {
					Toast.makeText(FeedBackActivity.this,
							getString(R.string.text_input), Toast.LENGTH_LONG)
							.show();
				} else {
					Message userMsg = new Message();
					// The body format is chosen by the same test as the merchant-report mode in
					// onCreate.
					if (!"".equals(message) && message != null) {
						userMsg.setBody("[ " + getString(R.string.app_name)
								+ " ] : 商家: [ mcid " + mcid + " ] " + message
								+" ] "+ getString(R.string.feedback1)
								+ " : ["
								+ SystemUtil.isStrNull(feedbackText.getText())
								+ "]  [ latitude: "
								+ latitude
								+ " longitude: "
								+ longitude
								+ " ] 版本: 2.1[ 型号: " + Build.MODEL + ":"
								+ Build.DEVICE + ":" + Build.PRODUCT + "]");
					} else {
						userMsg.setBody("[ " + getString(R.string.app_name)
								+ " ] : " + getString(R.string.feedback)
								+ " : ["
								+ SystemUtil.isStrNull(feedbackText.getText())
								+ "]  [ latitude: "
								+ latitude
								+ " longitude: "
								+ longitude
								+ " ] 版本: 2.1[ 型号: " + Build.MODEL + ":"
								+ Build.DEVICE + ":" + Build.PRODUCT + "]");
					}
					userMsg.setType(Message.Type.chat);
					CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(
							getApplicationContext(), "currentUserDBHelper",
							null, DWConstants.SQLite_VERSION);
					// The sender is the user name stored in the local current-user table.
					userMsg.setFrom(currentUserDBHelper.getCurrentUserName());
					userMsg.setTo("feedback@service.example");
					// Any exception, including a null connection when the client is not connected,
					// shows the failure toast and returns, so the typed text is kept for another
					// try.
					try {
						XMPPConnection conn = XMPPClient.connection;
						conn.sendPacket(userMsg);
					} catch (Exception e) {
							Toast.makeText(FeedBackActivity.this,
									getString(R.string.send_fail),
									Toast.LENGTH_LONG).show();
							return;
					}
					// After a successful send, the text is cleared and the success toast is
					// shown.
					feedbackText.setText("");
					// The success wording depends on whether this was a merchant report or general
					// feedback.
					if (!"".equals(message) && message != null) {
						Toast.makeText(FeedBackActivity.this,
								getString(R.string.feedback_succeed),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(FeedBackActivity.this,
								getString(R.string.submit_ok),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
}
