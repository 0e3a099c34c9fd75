/*
 * Lets a user bind a merchant membership card by sending the card number, and a verification code
 * when the merchant requires one, through UserBindVipXMPPClient. Intent extras set the title and
 * the code hint, decide whether the code row is shown (isupload), and pick the merchant record
 * that loadUserVipInfo loads into vip. The click listener validates with check_input, shows
 * proDialog and disables the button. The XMPP reply reaches UserBindCardHandler.xmppCallback,
 * which posts a Message so that handleMessage updates the screen. On success the bound card is
 * saved locally, the merchant row is marked bound, shared flags in DWConstantVariable are set and
 * the activity finishes.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserBindVipXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.VipBingListPacket;
import com.cyraria.openfire.model.UserVip;
import com.cyraria.openfire.model.Vip;

import java.io.Serializable;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class VipBandingCardActivity extends Activity {

	Context context;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	MyVipDBHelper myVipDBHelper;
	CurrentUserDBHelper currentUserDBHelper;
	TextView title;
	String img;
	String vid;
	/**
	 * When this extra is absent, empty or the literal text "null", onCreate loads userVip from the
	 * merchant table by the img extra.
	 */
	String afresh;
	int selected;
	int vway;
	/**
	 * A nonzero value means the merchant wants a verification code; 0 hides the code row in
	 * onCreate and skips the code check in check_input.
	 */
	int isupload;
	private LinearLayout codeView;
	
	private Button vipbandingButton;
	private EditText bandingCaptchaEditText;
	private EditText bandingCardEditText;
	private StringBuilder toash_input;
	private ProgressDialog proDialog;
	private Bundle extras;
	private String bingmsgString;
	
	String whichVip;
	
	//我查找到的商家
    UserVip userVip;
	/**
	 * Merchant record filled by loadUserVipInfo. Its uvid decides the button state when the wait
	 * is cancelled, its isUpload goes into the bind request, and its vid is marked bound after
	 * success.
	 */
	private Vip vip;

	MerchantVipDBHelper merchantVipDBHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests made after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		// 获取LayoutInflater对象
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		
		View list;
		list = listlayout.inflate(R.layout.vipbandingcardlayout, null); 
		
		myLayout.addView(list);
		
		setContentView(myLayout);//显示内容在屏幕上 。
		
		 //数据链接
        merchantVipDBHelper= new MerchantVipDBHelper(getApplicationContext(),"merchantsVipDBHelper", null,
				DWConstants.SQLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(getApplicationContext(), "uservipDBHelper", null,
				DWConstants.SQLite_VERSION);
		
		currentUserDBHelper=new CurrentUserDBHelper(getApplicationContext(),"currentUserDBHelper",null,DWConstants.SQLite_VERSION);
		
		// These lookups only find the views because setContentView above has already attached the
		// inflated layout.
		title = (TextView)findViewById(R.id.vip_header_title);
		
		bandingCaptchaEditText=(EditText)findViewById(R.id.vipbandingCaptchaEditView);
		bandingCardEditText =(EditText)findViewById(R.id.vipbandingcardEditView);
		codeView = (LinearLayout)findViewById(R.id.code);
		
		 userVip=new UserVip();
		
		 //提取intent中信息
			extras = getIntent().getExtras();
			if (extras != null) {
				vid = extras.getString("vidString");
				selected = extras.getInt("selected");
				vway=extras.getInt("vway");
				img=extras.getString("img");
				afresh = extras.getString("afresh");
				title.setText(extras.getString("vname"));
			}
			if(afresh==null||"".equals(afresh)||"null".equals(afresh)){
				WeakHashMap<String,Object> ww = merchantVipDBHelper.loadByimageSrc(img);
			    userVip=merchantVipDBHelper.stringAtoObjecta(ww);
			}
			 bingmsgString = extras.getString("bingmsgString");
			 isupload=extras.getInt("isupload");
			 // If bingmsgString passes SystemUtil.isNullJudge, its isReplace form becomes the code
			 // hint; otherwise the generic merchant hint is used.
			 if(SystemUtil.isNullJudge(bingmsgString)){
				 bandingCaptchaEditText.setHint(SystemUtil.isReplace(bingmsgString));
			 }else{
				 bandingCaptchaEditText.setHint(R.string.vip_merchant);
			 }
			
			//找到绑定的商家
			loadUserVipInfo(extras.getString("vidString")); 
			
			//界面设置
			vipbandingButton=(Button)findViewById(R.id.vipbandingButtion);
			vipbandingButton.setText(getString(R.string.add_bingding_vip));
			vipbandingButton.setOnClickListener(onClickListener);
			
			if(isupload==0){
				codeView.setVisibility(View.GONE);
			}
			
			//正在验证的进度圈
	        proDialog=new ProgressDialog(this) ;
	        proDialog.setTitle(R.string.vipApllyDowith); 
	        proDialog.setMessage(getString(R.string.please_later));
	        // Cancelling the wait restores the button. A uvid of 0 means no card is bound yet, so
	        // binding is offered again; any other uvid leaves the button disabled with the
	        // already-bound label.
	        proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					 if(vip.getUvid()==0)
					 {
						 vipbandingButton.setEnabled(true);
						 vipbandingButton.setText(getString(R.string.add_bingding_vip));
					 }else{
						 vipbandingButton.setEnabled(false);
						 vipbandingButton.setText(getString(R.string.add_bingding_vip_2));
					 }
				}
			});
	        
	}
	//找到绑定的商家
	private void loadUserVipInfo(String vid) {
		// Replaces the helper created in onCreate, so the success handler later uses this
		// instance. The record is looked up with the vid extra, passed in as the merchant id.
		merchantVipDBHelper=new MerchantVipDBHelper(getApplicationContext(),"merchantsVipDBHelper", null,DWConstants.SQLite_VERSION);
	    merchantVipDBHelper.stop();
		vip=merchantVipDBHelper.loadVipByMcid(vid);
	}
	
	/**
	 * 绑定按钮监听器
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (check_input()) {
				//发起绑定
				Toast.makeText(VipBandingCardActivity.this,
						getString(R.string.vipApplyWaitBanding), Toast.LENGTH_SHORT);
				proDialog.show();
				vipbandingButton.setEnabled(false);
				UserBindCardHandler callBackHandler = new UserBindCardHandler();
				// Each numeric argument goes through isStrNull and then isIntNull to become an
				// int. Here uid, vid and mcid are read as int extras, while onCreate reads the
				// string extra vidString.
				UserBindVipXMPPClient applyVipXMPPClient=	
				new UserBindVipXMPPClient(
						SystemUtil.isIntNull(SystemUtil.isStrNull(extras.getInt("uid"))),
								SystemUtil.isStrNull(bandingCardEditText.getText()),
								SystemUtil.isStrNull(bandingCaptchaEditText.getText()),
								SystemUtil.isIntNull(SystemUtil.isStrNull(vip.getIsUpload())),
								SystemUtil.isIntNull(SystemUtil.isStrNull(extras.getInt("vid"))),
								SystemUtil.isIntNull(SystemUtil.isStrNull(extras.getInt("mcid"))),
								callBackHandler											
						);
				// When handle reports false, the wait state is undone right here so that the user
				// can press the button again.
				if (!applyVipXMPPClient.handle(VipBandingCardActivity.this.context)) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					if (proDialog != null) {
						proDialog.dismiss();
					}
					vipbandingButton.setEnabled(true);
				}
			}
		}
	};
	/**
	 * 校验输入内容
	 */
	private boolean check_input() {
		// Collects every problem, one per line, so the dialog shows them all at once. The code is
		// required only when isupload is nonzero; the card number is always required.
		toash_input = new StringBuilder();
		boolean apply_finaly = true;
		if(isupload!=0){
			if (bandingCaptchaEditText.getText().toString().length() < 1) {
				toash_input.append(getString(R.string.vipbandingInputCaptcha));
				toash_input.append("\n");
				apply_finaly = false;
			}
		}
		if (SystemUtil.isStrNull(bandingCardEditText.getText()).length() < 1) {
			toash_input.append(getString(R.string.vipbandingInputCard).toString());
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (!apply_finaly) {
			dialog_error(toash_input);
		}
		return apply_finaly;
	}

	/**
	 * 错误弹出框信息
	 */
	private void dialog_error(StringBuilder toashInput) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(toashInput);
		builder.setTitle(getString(R.string.vipInputInfoError).toString());
		builder.setPositiveButton(getString(R.string.vipInputFix).toString(),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/** 处理绑定商家结果 */
		class UserBindCardHandler extends Handler implements
				XMPPCallbackInterface {
			/**
			 * The handler is created in onClick on the UI thread, so this runs there and may touch
			 * widgets.
			 */
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Bundle bundle = msg.getData();

				// The packet is read twice from the same key: here as AndroidIQPacket for the
				// success flag, and on the success path as VipBingListPacket for the card list.
				AndroidIQPacket uiqpaket = (AndroidIQPacket) bundle
						.getSerializable("data");
				// "resutl" holds "true" when the reply had no XMPP error, otherwise the error code
				// as text. Codes 503 and 407 get their own messages, and any other code gets the
				// generic failure text.
				if (!uiqpaket.isSucceed()) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("true")) {
					// 绑定成功，保存
					VipBingListPacket myVipListPacket = (VipBingListPacket) bundle
							.getSerializable("data");
					List<UserVip> vipList = myVipListPacket.getUserVipList();
					// Only the first card in the reply is stored, marked with record status A and
					// saved under the current user name.
					if (vipList.size() > 0) {
						UserVip userVip = vipList.get(0);
						userVip.setRecStatus("A");
						myVipDBHelper.saveVip(userVip,currentUserDBHelper.getCurrentUserName());
					}
					//商家可见数据库中绑定状态为true
					merchantVipDBHelper.bingding(vip.getVid()+"");
					//提示信息
					Toast.makeText(VipBandingCardActivity.this,getString(R.string.bingding_secussful), Toast.LENGTH_LONG).show();
					//已经绑定一个商户
					DWConstantVariable.ishave=true;
					// These static flags tell other screens that a card is now bound and that the
					// my-vip list must be reloaded.
					vipbandingButton.setEnabled(false);
					DWConstantVariable.VipSucessButton=true;//是否申请成功
					DWConstantVariable.refreshmyvip=true;
					finish();
				} else if (bundle.getString("resutl").equals("503")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_fail_for_have), Toast.LENGTH_LONG)
							.show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("407")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_fail_for_merchant), Toast.LENGTH_LONG)
							.show();
					vipbandingButton.setEnabled(true);
				} else {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_fail), Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				}
			}

			/**
			 * Called with the reply and does no UI work itself: it packs the outcome into a
			 * Message for handleMessage. For example, an error with code 407 becomes "resutl" =
			 * "407".
			 */
			public void xmppCallback(Packet res) {
				Message msg = new Message();
				Bundle data = new Bundle();
				XMPPError er = res.getError();

				if (er == null) {
					data.putString("resutl", "true");
				} else {
					data.putString("resutl", String.valueOf(er.getCode()));
				}
				// The cast requires the reply object to implement Serializable; any other type
				// would throw ClassCastException here.
				data.putSerializable("data", (Serializable) res);
				msg.setData(data);
				sendMessage(msg);
			}
		}
}
