/*
 * Collects a user's application for a merchant VIP membership, shows only the form fields that the
 * merchant's requirement XML asks for, and sends the filled form over XMPP. onCreate reads the
 * intent extras, parses the requirement XML into getMessageWeakHashMap and loads the user's saved
 * answers into apply_info; init_view then hides or prefills each field. The apply button runs
 * check_input, which refreshes user_apply_info through init_apply_all_info, stores the answers
 * locally and hands them to ApplyVipXMPPClient; the reply comes back through ApplyVipHandler. The
 * avatar is picked by camera or gallery, cropped into file f and uploaded by FTP in
 * onActivityResult. The string "flase" is shared across these methods to mark a field the merchant
 * does not require.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.UserVipApplyInfoDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.FTPUtil;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.ApplyVipXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.provider.XmlParser;
import com.cyraria.openfire.model.User;
import com.cyraria.openfire.model.UserVip;
import com.cyraria.openfire.model.Vip;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 成为商家Vip申请
 * 
 * */
public class UserVipApplyActivity extends Activity {

	/**
	 * Current form values keyed by name, mobile, telephone, idcard, address, email, zipcode,
	 * professional, age, others, sex, birthday and image; rebuilt by init_apply_all_info on each
	 * check, and "flase" marks a hidden field.
	 */
	private WeakHashMap<String, String> user_apply_info = new WeakHashMap<String, String>();
	/**
	 * Merchant requirements parsed from the showmsgString extra; a value of "0" hides the field,
	 * and when showmessage is present a missing key also hides it.
	 */
	private WeakHashMap<String, String> getMessageWeakHashMap = new WeakHashMap<String, String>();
	/**
	 * Values from an earlier submission, parsed from the showmessage extra only when that extra is
	 * non-empty; init_view prefills from it.
	 */
	private WeakHashMap<String, String> showmessageMap = new WeakHashMap<String, String>();
	/**
	 * Saved answers for the current user from userVipApplyInfoDBHelper; used for prefill and, on
	 * resubmission, as the record that visible fields are merged into before update.
	 */
	private WeakHashMap<String, String> apply_info = new WeakHashMap<String, String>();
	/**
	 * Ten of the eleven slots are filled by init_view, indices 0 to 9 in the order name, mobile,
	 * telephone, idcard, address, email, zipcode, professional, age, others; birthday is held
	 * separately.
	 */
	private EditText[] editText;
	/**
	 * Labels paired with editText by index, with index 10 being the birthday label, so hiding a
	 * field hides both entries at the same index.
	 */
	private TextView[] textViews;
	private RadioButton sexrRadioButton_man, sexrRadioButton_girl;

	/**
	 * Requirement XML from the extras; it is also the template XmlParser uses to build the
	 * submitted XML.
	 */
	private String showmsgString = null;

	private StringBuilder toash_input = null;

	/**
	 * "1" after the man button is tapped, "0" after the girl button, and "flase" when the sex row
	 * is hidden.
	 */
	private String sexString = "0";

	private boolean issucess = false;

	/**
	 * Loaded by loadUserVipInfo; a uvid of 0 tells the progress-dialog cancel listener the user
	 * has not applied yet, and the handler sets it to 1 after a first application succeeds.
	 */
	private Vip vip;
	int vway;
	private Button vip_apply_button;
	private Bundle extras;
	TextView title;
	String showmessage;
	private CurrentUserDBHelper currentUserDB;
	UserVipApplyInfoDBHelper userVipApplyInfoDBHelper;
	UserVip userVip;
	Context context;
	/**
	 * Existing membership id from the extras; on a re-application its local status is updated,
	 * otherwise it is sent as "" when null.
	 */
	String uvid;
	/**
	 * Rights id from the "aid" extra; falls back to 1 when the extra is null or empty.
	 */
	Integer aid;
	int vid;
	int selected;
	MessageServiceDBHelper messageServiceDBHelper;
	String username;
	EditText birthday;
	/**
	 * Any value other than null, "" or "null" makes this a re-application, which changes both how
	 * userVip is built and how a success reply is handled.
	 */
	String afresh;
	MerchantVipDBHelper merchantVipDBHelper;
	MyVipDBHelper myVipDBHelper;
	WeakHashMap<String, Object> vipMap = new WeakHashMap<String, Object>();
	TextView imageText;
	private ImageView userImage;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	String img;
	/**
	 * Avatar file under external storage named after the username; shared between the picker
	 * dialog, the crop request and onActivityResult, which reads the cropped image from it.
	 */
	private File f;
	/**
	 * Dialog ids passed to showDialog; the birthday field only opens S_TIME.
	 */
	static final int S_TIME = 0;
	static final int E_TIME = 1;
	/** 当前的：年、月、日 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private User currentUser;

	/**
	 * Picker choices; index 0 is the camera and index 1 the gallery, matching the item checks in
	 * vcardClickListener.
	 */
	private CharSequence[] items = new CharSequence[2];
	private FTPUtil ftpUtil;
	/**
	 * Remote directory name built from the current date by date_formate7 before uploading.
	 */
	private String path;
	private ProgressDialog proDialog;
	/**
	 * XML of the submitted answers; on success it is stored as the membership's showmessage.
	 */
	StringBuffer xmlUserInputString;
	int vidint;
	/**
	 * Local path of the avatar during upload, then the remote "/ftp/..." path once uploaded, or ""
	 * if the upload fails.
	 */
	String imagesrc = "";
	/**
	 * True after a successful upload; check_input then accepts the image even when imagesrc reads
	 * as empty.
	 */
	boolean isUpload = false;

	/** 头像点击：拍照或从图库选择，未登录时跳转注册 */
	View.OnClickListener vcardClickListener = new View.OnClickListener() {

		// A user who has both a username and a stored password may choose a photo source; anyone
		// else is sent to the registration screen.
		public void onClick(View v) {
			if (currentUser.getUsername() != null
					&& currentUserDB.getCurrentUserPwd() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserVipApplyActivity.this);
				builder.setTitle(getString(R.string.upload_userimage));
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Request code 0 marks the camera; onActivityResult answers it by starting
						// a crop with request code 1.
						if (item == 0) {
							// 拍照
							f = new File(Environment
									.getExternalStorageDirectory(),
									"/.dwcache/avatars/"
											+ currentUser.getUsername()
											+ "_avatar.jpg");
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// Parent folders are created first because the camera writes straight
							// into f through the output extra.
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							intent.putExtra("output", Uri.fromFile(f));
							intent.putExtra(
									"android.intent.extra.videoQuality", 0);
							startActivityForResult(intent, 0);
						} else if (item == 1) {
							// 从图库选择并裁剪
							Intent intent = new Intent(
									"android.intent.action.GET_CONTENT");
							intent.setType("image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 3);
							intent.putExtra("aspectY", 3);
							f = new File(Environment
									.getExternalStorageDirectory(),
									"/.dwcache/avatars/"
											+ currentUser.getUsername()
											+ "_avatar.jpg");
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							intent.putExtra("output", Uri.fromFile(f));
							intent.putExtra("outputFormat", "JPEG");
							startActivityForResult(intent, 1);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				try {
					Intent intent = new Intent();
					intent.setClass(UserVipApplyActivity.this,
							RegisterTabBarAcivity.class);
					startActivity(intent);
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		}
	};

	/**
	 * requestWindowFeature has to run before setContentView, so it comes first. The steps follow a
	 * fixed order: databases and the current user first, then the saved answers and extras that
	 * init_view reads, then init_view, loadUserVipInfo and the listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		// The inflated vip_apply layout is wrapped in a vertical LinearLayout that becomes the
		// content view.
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = this.getLayoutInflater();
		listlayout = this.getLayoutInflater();
		View list = listlayout.inflate(R.layout.vip_apply, null);
		myLayout.addView(list);

		this.setContentView(myLayout);

		/**
		 * 函数功能：成为商家界面产生的编号
		 */
		merchantVipDBHelper = new MerchantVipDBHelper(
				getApplicationContext(), "merchantsVipDBHelper", null,
				DWConstants.SQLite_VERSION);
		/**
		 * 函数功能：我的VIP商家的编号
		 */
		myVipDBHelper = new MyVipDBHelper(getApplicationContext(),
				"uservipDBHelper", null, DWConstants.SQLite_VERSION);
		/**
		 * 函数功能：当前用户的信息
		 */
		currentUserDB = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);

		this.currentUser = this.currentUserDB.getCurrentUser();
		username = this.currentUserDB.getCurrentUserName();

		// 选择编辑
		items[0] = getString(R.string.from_camera);
		items[1] = getString(R.string.from_pics);

		/**
		 * 函数功能：广告消息保存
		 */
		messageServiceDBHelper = new MessageServiceDBHelper(
				getApplicationContext(), "MessageServiceDBHelper", null,
				DWConstants.SQLite_VERSION);
		/**
		 * 函数功能：保存用户申请VIP时用户填写的信息
		 */
		userVipApplyInfoDBHelper = new UserVipApplyInfoDBHelper(
				getApplicationContext(), "userVipApplyInfoDBHelper", null,
				DWConstants.SQLite_VERSION);

		// 标题
		title = (TextView) findViewById(R.id.vip_header_title);
		// 性别
		sexrRadioButton_man = (RadioButton) findViewById(R.id.vip_apply_sex_man);
		sexrRadioButton_girl = (RadioButton) findViewById(R.id.vip_apply_sex_girl);

		/**
		 * 加载用户申请会员的用户信息
		 * */
		apply_info = this.userVipApplyInfoDBHelper
				.loadByUserInfo(this.currentUserDB.getCurrentUserName());

		userVip = new UserVip();
		// 获得传递过来的值
		extras = getIntent().getExtras();
		// The activity must be started with extras; the requirement XML taken here is parsed at
		// once into getMessageWeakHashMap.
		showmsgString = extras.getString("showmsgString");

		showmessage = extras.getString("showmessage");
		getMessageWeakHashMap = xmlChangeHashmap(showmsgString);
		if (showmessage != null && !"".equals(showmessage)) {
			showmessageMap = xmlChangeHashmap(showmessage);
		}
		// 1得到商品VIP
		uvid = extras.getString("uvid");
		// 得到商品用户权限ID
		String str = extras.getString("aid");
		vid = extras.getInt("vid");
		selected = extras.getInt("selected");
		vway = extras.getInt("vway");
		title.setText(extras.getString("vname"));
		
		img = extras.getString("img");
		// afresh是否为重新申请(会员过期)
		afresh = extras.getString("afresh");
		// On a first application userVip is built from the merchant row found by the image source;
		// on a re-application it stays the empty UserVip made above.
		if (afresh == null || "".equals(afresh) || "null".equals(afresh)) {
			WeakHashMap<String, Object> map = merchantVipDBHelper.loadByimageSrc(img);
			userVip = merchantVipDBHelper.stringAtoObjecta(map);
		}

		// 获得传递过来的值
		if (str != null && !"".equals(str)) {
			aid = SystemUtil.isIntNull(str);
		} else {
			aid = 1;
		}

		// 加载之前填写的性别值
		if ("1".equals(apply_info.get("sex"))) {
			sexString = "1";
			sexrRadioButton_man.setChecked(true);
		} else {
			sexString = "0";
			sexrRadioButton_girl.setChecked(true);
		}

		// Must run after apply_info, showmessage and showmessageMap are set, since each field's
		// visibility and text depend on all three.
		init_view(getMessageWeakHashMap);
		
		// Sets vip, which the cancel listener and ApplyVipHandler read later.
		loadUserVipInfo(extras.getString("vidString"));

		// 申请button
		vip_apply_button = (Button) findViewById(R.id.vip_apply_buttion);

		/**
		 * 函数功能：成为商家按钮点击
		 */
		vip_apply_button.setOnClickListener(new View.OnClickListener() {

			// Stops if validation fails. If a saved record exists, every field not marked "flase"
			// is copied over apply_info and updated; otherwise the whole form is saved. Example:
			// with mobile hidden, user_apply_info holds "flase" for mobile, so the stored mobile
			// stays as it was.
			public void onClick(View v) {
				if (check_input()) {
					proDialog.show();
					if (userVipApplyInfoDBHelper
							.loadByName(currentUserDB.getCurrentUserName())) {
						if (!user_apply_info.get("name").equals("flase")) {
							apply_info
									.put("name", user_apply_info.get("name"));
						}
						if (!user_apply_info.get("mobile").equals("flase")) {
							apply_info.put("mobile",
									user_apply_info.get("mobile"));
						}
						if (!user_apply_info.get("telephone").equals("flase")) {
							apply_info.put("telephone",
									user_apply_info.get("telephone"));
						}
						if (!user_apply_info.get("idcard").equals("flase")) {
							apply_info
									.put("idcard", user_apply_info.get("idcard"));
						}
						if (!user_apply_info.get("address").equals("flase")) {
							apply_info.put("address",
									user_apply_info.get("address"));
						}
						if (!user_apply_info.get("email").equals("flase")) {
							apply_info
									.put("email", user_apply_info.get("email"));
						}
						if (!user_apply_info.get("zipcode").equals("flase")) {
							apply_info.put("zipcode",
									user_apply_info.get("zipcode"));
						}
						if (!user_apply_info.get("professional").equals("flase")) {
							apply_info.put("professional",
									user_apply_info.get("professional"));
						}
						if (!user_apply_info.get("age").equals("flase")) {
							apply_info.put("age", user_apply_info.get("age"));
						}
						if (!user_apply_info.get("others").equals("flase")) {
							apply_info
									.put("others", user_apply_info.get("others"));
						}
						if (!user_apply_info.get("sex").equals("flase")) {
							apply_info.put("sex", user_apply_info.get("sex"));
						}
						if (!user_apply_info.get("birthday").equals("flase")) {
							apply_info.put("birthday",
									user_apply_info.get("birthday"));
						}
						if (!user_apply_info.get("image").equals("flase")) {
							apply_info.put("image",
									user_apply_info.get("image"));
						}

						userVipApplyInfoDBHelper.update(apply_info,
								currentUserDB.getCurrentUserName());
					} else {
						userVipApplyInfoDBHelper.save(user_apply_info,
								currentUserDB.getCurrentUserName());
					}
					// Disabled until the reply or a failed connection re-enables it, which blocks
					// a second submission in flight.
					vip_apply_button.setEnabled(false);

					XMPPCallbackInterface callback = new ApplyVipHandler();
					// Converts the form map into XML shaped by the requirement XML; the result is
					// both sent and kept for storage on success.
					XmlParser xmlParser = new XmlParser(showmsgString);
					xmlUserInputString = xmlParser
							.hashMapChangeXml(user_apply_info);
					// Arguments in order: vid, uid, vname, aid, mcid, uvid (with null sent as ""),
					// the callback and the answers XML.
					ApplyVipXMPPClient applyVipXMPPClient = new ApplyVipXMPPClient(
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(extras.getInt("vid"))),
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(extras.getInt("uid"))),
							SystemUtil.isStrNull(extras.getString("vname")),
							aid,
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(extras.getInt("mcid"))),
							uvid == null ? "" : uvid, callback,
							SystemUtil.isStrNull(xmlUserInputString));
					// A false return means no request went out, so the progress dialog is closed
					// and the button is restored at once, as no callback will come.
					boolean isConnect = applyVipXMPPClient.handle(context);
					if (!isConnect) {
						Toast.makeText(UserVipApplyActivity.this,
								getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
						if (proDialog != null) {
							proDialog.dismiss();
						}
						vip_apply_button.setEnabled(true);
					}
				}
			}

		});

		// These taps are the only way sexString changes after init_view, and the value is read
		// when the form is checked.
		sexrRadioButton_man.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sexString = "1";
			}

		});
		sexrRadioButton_girl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sexString = "0";
			}

		});
		// Created at the end of onCreate, which is still before any click can reach the apply
		// listener that shows it.
		proDialog = new ProgressDialog(this);
		proDialog.setTitle(R.string.vipApllyDowith);
		proDialog.setMessage(getString(R.string.please_later));
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A uvid of 0 means no application is on record, so the button reverts to apply;
				// any other value keeps it disabled with the applied label.
				if (vip.getUvid() == 0) {
					vip_apply_button.setEnabled(true);
					vip_apply_button
							.setText(getString(R.string.apply));
				} else {
					vip_apply_button.setEnabled(false);
					vip_apply_button
							.setText(getString(R.string.applyed_2));
				}

			}
		});
	}

	/**
	 * 函数功能：执行发送后的结果
	 */
	class ApplyVipHandler extends Handler implements XMPPCallbackInterface {

		/**
		 * Runs on the Looper of the thread that built this Handler, which is the UI thread since
		 * onClick creates it there. Success on a re-application marks the old membership "D" and
		 * returns to MyVipActivity; success on a first application stores the new membership and
		 * closes the screen; failure picks a message by error code.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// The "data" flag is false only when the reply packet carried an XMPP error.
			boolean sucess = bundle.getBoolean("data");
			if (sucess) {
				Toast.makeText(UserVipApplyActivity.this,
						getString(R.string.vipApply_waitmerchant), Toast.LENGTH_SHORT).show();
				if (afresh != null && !"".equals(afresh)
						&& !"null".equals(afresh)) {
					// The old membership's local status is set to "D" before MyVipActivity is
					// reopened, and CLEAR_TOP removes the activities above it.
					myVipDBHelper.updateStatus(uvid, "D");

					Intent intent = new Intent();
					intent.setClass(UserVipApplyActivity.this,
							MyVipActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);
				} else {
					// Marks this merchant VIP as applied in the merchant table, using the helper
					// that loadUserVipInfo installed.
					merchantVipDBHelper.apply("" + vip.getVid());
					String uvid = bundle.getString("uvid");
					// The server may return several ids separated by commas; only the first is
					// kept. Example: "12,15" gives uvid 12.
					if (uvid.indexOf(",") == -1) {
						userVip.setUvid(Integer.parseInt(uvid));
					} else {// 多个uvid时取第一个
						String[] ss = getUvid(uvid);
						userVip.setUvid(Integer.parseInt(ss[0]));
					}

					vip_apply_button.setEnabled(false);
					vip_apply_button
							.setText(getString(R.string.applyed_2));

					userVip.setShowmessage(SystemUtil
							.isStrNull(xmlUserInputString));
					myVipDBHelper.saveVip(userVip,
							currentUserDB.getCurrentUserName());
					
					// Any non-zero uvid makes the cancel listener show the applied state.
					vip.setUvid(1);

					issucess = true;

					if (issucess) {
						// Shared flags set before finish so other screens can refresh their VIP
						// state.
						DWConstantVariable.ishave = true;
						DWConstantVariable.VipSucessButton = true;
						DWConstantVariable.refreshmyvip = true;

						finish();
					}
				}
			} else {
				String responseCode = bundle.getString("error");
				// "400" shows the applied-already text, "407" the timeout text, and any other code
				// the generic failure; each branch re-enables the button.
				if (responseCode.equals("400")) {
					Toast.makeText(UserVipApplyActivity.this,
							getString(R.string.applyed_2), Toast.LENGTH_SHORT).show();
					vip_apply_button.setEnabled(true);
				} else if (responseCode.equals("407")) {
					Toast.makeText(
							UserVipApplyActivity.this,
							getString(R.string.apply_timeout),
							Toast.LENGTH_SHORT).show();
					vip_apply_button.setEnabled(true);
				} else {
					Toast.makeText(UserVipApplyActivity.this,
							getString(R.string.apply_fail), Toast.LENGTH_SHORT).show();
					vip_apply_button.setEnabled(true);
				}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			if(packet instanceof AndroidIQPacket) {
				AndroidIQPacket iq = (AndroidIQPacket)packet;
				String uvid = iq.getMessage();
				data.putString("uvid", uvid);
			}
			
			XMPPError error = packet.getError();
			if (error == null) {
				data.putBoolean("data", true);
			} else {
				data.putBoolean("data", false);
				data.putString("error", SystemUtil.isStringNull(error.getCode()));
			}
			msg.setData(data);
			this.sendMessage(msg);
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	
	/**
	 * Parses an XML string with XmlParser and returns the key-value map it builds.
	 */
	private WeakHashMap<String, String> xmlChangeHashmap(String showmsg) {
		XmlParser xmlParser = new XmlParser(showmsg);
		WeakHashMap<String, String> showmsgHashMap = new WeakHashMap<String, String>();
		showmsgHashMap = xmlParser.getWeakHashMap_xml();

		return showmsgHashMap;
	}

	/**
	 * Request 0 (a camera shot) starts a crop that writes back into f under request 1. Request 1
	 * (a crop or a gallery pick) decodes the image, shows it and uploads it over FTP, setting
	 * imagesrc and isUpload for check_input.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			File picTempImage = null;
			// 裁剪结果未写入目标文件时，从返回的图片复制过来
			if (f != null && !f.exists()) {
				try {
					Uri uri = Uri.parse(SystemUtil.isStrNull(data.getData()));
					Cursor cursor = this.getContentResolver().query(uri, null,
							null, null, null);
					cursor.moveToFirst();
					picTempImage = new File(cursor.getString(
							cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
					PicUtil.copyFile(picTempImage, f);
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}

			Bitmap bm = null;
			try {
				try {
					// Decodes from the copied source when there is one, otherwise from f, then
					// passes the bitmap through PicUtil.decodeAvatarBitmap.
					if (picTempImage != null) {
						bm = BitmapFactory.decodeFile(picTempImage.getAbsolutePath());
					} else {
						bm = BitmapFactory.decodeFile(f.getAbsolutePath());
					}
				} catch (Exception e) {
					if (f != null && f.getAbsolutePath()!=null&&"".equals(f.getAbsolutePath())&&"null".equals(f.getAbsolutePath())) {
						bm = PicUtil.decodeFile(f.getAbsolutePath(), 200);
					}
				}
				bm = PicUtil.decodeAvatarBitmap(bm);
			} catch (OutOfMemoryError e) {
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
					bm = null;
				}
			}
			if (bm != null&&!"null".equals(bm)) {
				userImage.setImageBitmap(bm);
				Date date = new Date();
				ftpUtil = new FTPUtil();
				// The same date format names the remote folder here and builds the stored path
				// below.
				path = SystemUtil.date_formate7.format(date);
				try {
					boolean connected = ftpUtil.openConnect();
					if (connected) {
						ftpUtil.mkDirs(path);

						// 得到文件路径及名称
						imagesrc = f.getAbsolutePath();
						// 文件名称
						String imageName = imagesrc.substring(imagesrc
								.lastIndexOf("/") + 1, imagesrc
								.lastIndexOf("."));
						isUpload = ftpUtil.uploading(path, imagesrc, imageName);
						if (isUpload) {
							// Example: after uploading u1_avatar.jpg, imagesrc becomes "/ftp/"
							// plus the formatted date plus "/u1_avatar.jpg"; the date is formatted
							// a second time here rather than taken from path.
							imagesrc = "/ftp/"
									+ SystemUtil.date_formate7.format(new Date())
									+ "/"
									+ imagesrc.substring(imagesrc
											.lastIndexOf("/") + 1, imagesrc
											.lastIndexOf("."))
									+ ".jpg";
						} else {
							Toast.makeText(UserVipApplyActivity.this,
									"图像上传失败,请重新上传!", Toast.LENGTH_SHORT).show();
							imagesrc = "";
						}
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				} finally {
					// Closes the connection on every path, including when opening or uploading
					// throws.
					ftpUtil.closeConnect();
				}

			}
		} else if (requestCode == 0 && resultCode == RESULT_OK) {// 拍照完成后调用裁剪
			// Crops the photo just taken; return-data false makes the crop write to the output
			// file instead of returning the image in the intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");

			intent.putExtra("aspectX", 3);// 输出是X方向的比例
			intent.putExtra("aspectY", 3);
			intent.putExtra("return-data", false);
			
			// Points at the same avatar path, so the crop overwrites the camera shot in place.
			f = new File(Environment.getExternalStorageDirectory(),
					"/.dwcache/avatars/"
							+ this.currentUser.getUsername()
							+ "_avatar.jpg");
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			intent.putExtra("output", Uri.fromFile(f));

			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Applies the same rules to each field: a value of "0" in the requirement map hides it;
	 * otherwise, when an earlier submission exists, a missing key hides it and a present key
	 * prefills from showmessageMap; failing that, the saved answer prefills it unless it is blank
	 * or "null". Each hidden field gets the text "flase" so init_apply_all_info reads the marker
	 * and check_input skips it.
	 */
	private void init_view(WeakHashMap<String, String> userapplyinfo) {
		editText = new EditText[11];
		editText[0] = (EditText) findViewById(R.id.vip_apply_name);
		editText[1] = (EditText) findViewById(R.id.vip_apply_mobile);
		editText[2] = (EditText) findViewById(R.id.vip_apply_phone);
		editText[3] = (EditText) findViewById(R.id.vip_apply_identitiy);
		editText[4] = (EditText) findViewById(R.id.vip_apply_address);
		editText[5] = (EditText) findViewById(R.id.vip_apply_email);
		editText[6] = (EditText) findViewById(R.id.vip_apply_postcode);
		editText[7] = (EditText) findViewById(R.id.vip_apply_profession);
		editText[8] = (EditText) findViewById(R.id.vip_apply_age);
		editText[9] = (EditText) findViewById(R.id.vip_apply_marchant_require);
		birthday = (EditText) findViewById(R.id.vip_apply_birthday);

		textViews = new TextView[11];
		textViews[0] = (TextView) findViewById(R.id.vip_apply_name_none);
		textViews[1] = (TextView) findViewById(R.id.vip_apply_mobile_none);
		textViews[2] = (TextView) findViewById(R.id.vip_apply_phone_none);
		textViews[3] = (TextView) findViewById(R.id.vip_apply_identitiy_none);
		textViews[4] = (TextView) findViewById(R.id.vip_apply_address_none);
		textViews[5] = (TextView) findViewById(R.id.vip_apply_email_none);
		textViews[6] = (TextView) findViewById(R.id.vip_apply_postcode_none);
		textViews[7] = (TextView) findViewById(R.id.vip_apply_profession_none);
		textViews[8] = (TextView) findViewById(R.id.vip_apply_age_none);
		textViews[9] = (TextView) findViewById(R.id.vip_apply_marchant_require_provice);
		textViews[10] = (TextView) findViewById(R.id.vip_apply_birthday_none);

		LinearLayout linearLayout_sex = (LinearLayout) this
				.findViewById(R.id.vip_apply_sex_linearLayout);

		imageText = (TextView) this
				.findViewById(R.id.vip_apply_marchant_user_image);
		userImage = (ImageView) this.findViewById(R.id.mainpage_image);
		userImage.setOnClickListener(this.vcardClickListener);

		// The image row is only hidden here; init_apply_all_info later checks imageText's
		// visibility to decide between "flase" and "".
		if ("0".equals(userapplyinfo.get("image"))) {
			imageText.setVisibility(View.GONE);
			userImage.setVisibility(View.GONE);
			imageText.setText("flase");
		}

		if (userapplyinfo != null && userapplyinfo.get("name") != null
				&& userapplyinfo.get("name").equals("0")) {
			editText[0].setVisibility(View.GONE);
			textViews[0].setVisibility(View.GONE);

			editText[0].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("name")) {
					editText[0].setVisibility(View.GONE);
					textViews[0].setVisibility(View.GONE);
					editText[0].setText("flase");
				} else {
					editText[0].setText(showmessageMap.get("name"));
				}
			} else {
				if (apply_info.get("name") != null
						&& !"".equals(apply_info.get("name"))
						&& !"null".equals(apply_info.get("name"))) {
					editText[0].setText(apply_info.get("name"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("mobile"))) {
			editText[1].setVisibility(View.GONE);
			textViews[1].setVisibility(View.GONE);
			editText[1].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("mobile")) {
					editText[1].setVisibility(View.GONE);
					textViews[1].setVisibility(View.GONE);
					editText[1].setText("flase");
				} else {
					editText[1].setText(showmessageMap.get("mobile"));
				}
			} else {
				if (apply_info.get("mobile") != null
						&& !"".equals(apply_info.get("mobile"))
						&& !"null".equals(apply_info.get("mobile"))) {
					editText[1].setText(apply_info.get("mobile"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("telephone"))) {
			editText[2].setVisibility(View.GONE);
			textViews[2].setVisibility(View.GONE);
			editText[2].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("telephone")) {
					editText[2].setVisibility(View.GONE);
					textViews[2].setVisibility(View.GONE);
					editText[2].setText("flase");
				} else {
					editText[2].setText(showmessageMap.get("telephone"));
				}
			} else {
				if (apply_info.get("telephone") != null
						&& !"".equals(apply_info.get("telephone"))
						&& !"null".equals(apply_info.get("telephone"))) {
					editText[2].setText(apply_info.get("telephone"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("idcard"))) {
			editText[3].setVisibility(View.GONE);
			textViews[3].setVisibility(View.GONE);
			editText[3].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("idcard")) {
					editText[3].setVisibility(View.GONE);
					textViews[3].setVisibility(View.GONE);
					editText[3].setText("flase");
				} else {
					editText[3].setText(showmessageMap.get("idcard"));
				}
			} else {
				if (apply_info.get("idcard") != null
						&& !"".equals(apply_info.get("idcard"))
						&& !"null".equals(apply_info.get("idcard"))) {
					editText[3].setText(apply_info.get("idcard"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("address"))) {
			editText[4].setVisibility(View.GONE);
			textViews[4].setVisibility(View.GONE);
			editText[4].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("address")) {
					editText[4].setVisibility(View.GONE);
					textViews[4].setVisibility(View.GONE);
					editText[4].setText("flase");
				} else {
					editText[4].setText(showmessageMap.get("address"));
				}
			} else {
				if (apply_info.get("address") != null
						&& !"".equals(apply_info.get("address"))
						&& !"null".equals(apply_info.get("address"))) {
					editText[4].setText(apply_info.get("address"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("email"))) {
			editText[5].setVisibility(View.GONE);
			textViews[5].setVisibility(View.GONE);
			editText[5].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("email")) {
					editText[5].setVisibility(View.GONE);
					textViews[5].setVisibility(View.GONE);
					editText[5].setText("flase");
				} else {
					editText[5].setText(showmessageMap.get("email"));
				}
			} else {
				if (apply_info.get("email") != null
						&& !"".equals(apply_info.get("email"))
						&& !"null".equals(apply_info.get("email"))) {
					editText[5].setText(apply_info.get("email"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("zipcode"))) {
			editText[6].setVisibility(View.GONE);
			textViews[6].setVisibility(View.GONE);
			editText[6].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("zipcode")) {
					editText[6].setVisibility(View.GONE);
					textViews[6].setVisibility(View.GONE);
					editText[6].setText("flase");
				} else {
					editText[6].setText(showmessageMap.get("zipcode"));
				}
			} else {
				if (apply_info.get("zipcode") != null
						&& !"".equals(apply_info.get("zipcode"))
						&& !"null".equals(apply_info.get("zipcode"))) {
					editText[6].setText(apply_info.get("zipcode"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("professional"))) {
			editText[7].setVisibility(View.GONE);
			textViews[7].setVisibility(View.GONE);
			editText[7].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("professional")) {
					editText[7].setVisibility(View.GONE);
					textViews[7].setVisibility(View.GONE);
					editText[7].setText("flase");
				} else {
					editText[7].setText(showmessageMap.get("professional"));
				}
			} else {
				if (apply_info.get("professional") != null
						&& !"".equals(apply_info.get("professional"))
						&& !"null".equals(apply_info.get("professional"))) {
					editText[7].setText(apply_info.get("professional"));
				}
			}
		}

		if ("0".equals(userapplyinfo.get("age"))) {
			editText[8].setVisibility(View.GONE);
			textViews[8].setVisibility(View.GONE);
			editText[8].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("age")) {
					editText[8].setVisibility(View.GONE);
					textViews[8].setVisibility(View.GONE);
					editText[8].setText("flase");
				} else {
					editText[8].setText(showmessageMap.get("age"));
				}
			} else {
				if (apply_info.get("age") != null
						&& !"".equals(apply_info.get("age"))
						&& !"null".equals(apply_info.get("age"))) {
					editText[8].setText(apply_info.get("age"));
				} else if (!userapplyinfo.containsKey("age")) {
					editText[8].setVisibility(View.GONE);
					textViews[8].setVisibility(View.GONE);
					editText[8].setText("flase");
				}
			}

		}

		if ("0".equals(userapplyinfo.get("others"))) {
			editText[9].setVisibility(View.GONE);
			textViews[9].setVisibility(View.GONE);
			editText[9].setText("flase");
		} else {
			if (showmessage != null && !"".equals(showmessage)) {
				if (!userapplyinfo.containsKey("others")) {
					editText[9].setVisibility(View.GONE);
					textViews[9].setVisibility(View.GONE);
					editText[9].setText("flase");
				} else {
					editText[9].setText(showmessageMap.get("others"));
					// For "others", the label shows the merchant's own requirement text from the
					// map.
					textViews[9].setText(userapplyinfo.get("others"));
				}
			} else {
				if (apply_info.get("others") != null
						&& !"".equals(apply_info.get("others"))
						&& !"null".equals(apply_info.get("others"))) {
					editText[9].setText(apply_info.get("others"));
					textViews[9].setText(userapplyinfo.get("others"));
				} else {
					textViews[9].setText(userapplyinfo.get("others"));
				}
			}

		}

		// 日期选择默认值：已填写的生日，否则1980-01-01
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		if (birthday.getVisibility() == (View.VISIBLE) && birthday.getText() != null
				&& !birthday.getText().toString().equals("")) {
			c.setTime(SystemUtil.ConverToDate(birthday.getText().toString()
					+ " 00:00:00"));
		} else {
			c.setTime(SystemUtil.ConverToDate("1980-01-01 00:00:00"));
		}
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Birthday is hidden whenever the requirement map lacks the key, and a saved answer is
		// preferred over the earlier submission, which is the reverse of the other fields.
		if (userapplyinfo.containsKey("birthday")) {
			if ("0".equals(userapplyinfo.get("birthday"))) {
				birthday.setVisibility(View.GONE);
				textViews[10].setVisibility(View.GONE);
				birthday.setText("flase");
			} else {
				if (apply_info.get("birthday") != null
						&& !"".equals(apply_info.get("birthday"))
						&& !"null".equals(apply_info.get("birthday"))) {
					birthday.setText(apply_info.get("birthday"));
				} else {
					if (showmessage != null && !"".equals(showmessage)) {
						if (!userapplyinfo.containsKey("birthday")) {
							birthday.setVisibility(View.GONE);
							textViews[10].setVisibility(View.GONE);
							birthday.setText("flase");
						} else {
							birthday
									.setText(SystemUtil
											.isStrNull(showmessageMap
													.get("birthday")));
						}
					}
				}
			}
		} else {
			birthday.setVisibility(View.GONE);
			textViews[10].setVisibility(View.GONE);
			birthday.setText("flase");
		}

		// Returning false lets the EditText handle the touch as usual after the date dialog is
		// requested.
		birthday.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(S_TIME);
				return false;
			}

		});

		// A hidden sex row sets sexString to "flase" so check_input and the save merge skip it.
		if ("0".equals(userapplyinfo.get("sex"))) {
			linearLayout_sex.setVisibility(View.GONE);
			sexString = "flase";
		} else {
			if (apply_info.get("sex") != null
					&& !"".equals(apply_info.get("sex"))
					&& !"null".equals(apply_info.get("sex"))) {
				if (apply_info.get("sex").equals("1")) {
					sexrRadioButton_man.setChecked(true);
				} else if ("0".equals(apply_info.get("sex"))) {
					sexrRadioButton_girl.setChecked(true);
				}
			} else {
				if (showmessage != null && !"".equals(showmessage)) {
					if (!userapplyinfo.containsKey("sex")) {
						linearLayout_sex.setVisibility(View.GONE);
						sexString = "flase";
					} else {
						if ("1".equals(showmessageMap.get("sex"))) {
							sexrRadioButton_man.setChecked(true);
							sexString = "1";
						} else if ("0".equals(showmessageMap.get("sex"))) {
							sexrRadioButton_girl.setChecked(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes user_apply_info from the form, then adds one message for each required field left
	 * empty; values of "flase" are skipped. Example: name "" and mobile "flase" produce only the
	 * name message. The image also passes once isUpload is true. On failure every collected
	 * message is shown in one dialog and false is returned.
	 */
	protected boolean check_input() {
		boolean apply_finaly = true;

		init_apply_all_info();
		toash_input = new StringBuilder();

		if (user_apply_info.get("name").length() < 1
				&& !user_apply_info.get("name").equals("flase")) {
			toash_input.append(getString(R.string.name_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("mobile").length() < 1
				&& !user_apply_info.get("mobile").equals("flase")) {
			toash_input.append(getString(R.string.cellphone_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("telephone").length() < 1
				&& !user_apply_info.get("telephone").equals("flase")) {
			toash_input.append(getString(R.string.phone_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("idcard").length() < 1
				&& !user_apply_info.get("idcard").equals("flase")) {
			toash_input.append(getString(R.string.card_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("address").length() < 1
				&& !user_apply_info.get("address").equals("flase")) {
			toash_input.append(getString(R.string.address_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("email").length() < 1
				&& !user_apply_info.get("email").equals("flase")) {
			toash_input.append(getString(R.string.email_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		// 邮编
		if (user_apply_info.get("zipcode").length() < 1
				&& !user_apply_info.get("zipcode").equals("flase")) {
			toash_input.append(getString(R.string.postcode_null));
			toash_input.append("\n");
			apply_finaly = false;
		}

		if (user_apply_info.get("professional").length() < 1
				&& !user_apply_info.get("professional").equals("flase")) {
			toash_input.append(getString(R.string.profession_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		// 年龄
		if (user_apply_info.get("age").length() < 1
				&& !user_apply_info.get("age").equals("flase")) {
			toash_input.append(getString(R.string.age_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("sex").equals("no_choose")
				&& !user_apply_info.get("sex").equals("flase")) {
			toash_input.append(getString(R.string.sex_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("others").length() < 1
				&& !user_apply_info.get("others").equals("flase")) {
			toash_input.append(getString(R.string.info_null));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (user_apply_info.get("birthday").length() < 1
				&& !user_apply_info.get("birthday").equals("flase")) {
			toash_input.append(getString(R.string.birthday_null));
			toash_input.append("\n");
			apply_finaly = false;
		}

		if (user_apply_info.get("image").length() < 1
				&& !user_apply_info.get("image").equals("flase") && !isUpload) {
			toash_input.append(getString(R.string.image_null));
			toash_input.append("\n");
			apply_finaly = false;
		}

		if (!apply_finaly) {
			dialog_error(toash_input);
		}
		return apply_finaly;
	}

	/**
	 * One dialog lists all the messages from check_input, one per line, and its only button just
	 * dismisses it.
	 */
	private void dialog_error(StringBuilder toash_input) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(toash_input);
		builder.setTitle(getString(R.string.vip_error));
		builder.setPositiveButton(getString(R.string.update_info),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Reads every field into user_apply_info, keeping "flase" from hidden fields as it stands, and
	 * takes sex from sexString rather than from the radio buttons.
	 */
	private void init_apply_all_info() {
		// 姓名
		user_apply_info.put("name", SystemUtil.isStrNull(editText[0].getText()));
		// 手机
		user_apply_info.put("mobile", SystemUtil
				.isStrNull(editText[1].getText()));
		// 电话
		user_apply_info.put("telephone", SystemUtil.isStrNull(editText[2]
				.getText()));
		// 身份证
		user_apply_info.put("idcard", SystemUtil
				.isStrNull(editText[3].getText()));
		// 住址
		user_apply_info.put("address", SystemUtil
				.isStrNull(editText[4].getText()));
		// 电子邮件
		user_apply_info.put("email", SystemUtil.isStrNull(editText[5].getText()));
		// 邮编
		user_apply_info.put("zipcode", SystemUtil
				.isStrNull(editText[6].getText()));
		// 职业
		user_apply_info.put("professional", SystemUtil.isStrNull(editText[7]
				.getText()));
		// 年龄
		user_apply_info
				.put("age", SystemUtil.isStrNull(editText[8].getText()));
		// 其他信息
		user_apply_info
				.put("others", SystemUtil.isStrNull(editText[9].getText()));

		user_apply_info.put("sex", sexString);
		user_apply_info.put("birthday", SystemUtil.isStrNull(birthday.getText()));
		// Until an image path is set, "image" is empty, or "flase" when the image row is hidden, so
		// a hidden row is skipped when saving.
		if (SystemUtil.isNullJudge(imagesrc)) {
			user_apply_info.put("image", SystemUtil.isStrNull(imagesrc));
		} else {
			user_apply_info.put("image",
					imageText.getVisibility() == View.GONE ? "flase" : "");
		}
	}

	/**
	 * Example: "12,15" gives ["12","15"]; a string with no comma gives a one-element array.
	 */
	private String[] getUvid(String uvid) {
		return uvid.split(",");
	}

	/** 显示前更新日期选择框的日期 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case S_TIME:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case E_TIME:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/** 创建日期选择框 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case S_TIME:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case E_TIME:
			dialog = new DatePickerDialog(this, mDateSetListener2, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	/** 注册 onDateSet事件 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Builds yyyy-MM-dd text for the birthday field, adding one to the zero-based month and
		// zero-padding month and day. Example: 1990, 2, 5 gives "1990-03-05".
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int mYear = year;
			int mMonth = monthOfYear + 1;
			int mDay = dayOfMonth;
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(mYear).append("-");
			if (mMonth < 10)
				stringBuilder.append("0").append(mMonth).append("-");
			else
				stringBuilder.append(mMonth).append("-");
			if (mDay < 10)
				stringBuilder.append("0").append(mDay);
			else
				stringBuilder.append(mDay);
			UserVipApplyActivity.this.birthday.setText(stringBuilder);
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int mYear = year;
			int mMonth = monthOfYear + 1;
			int mDay = dayOfMonth;
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(mYear).append("-");
			if (mMonth < 10)
				stringBuilder.append("0").append(mMonth).append("-");
			else
				stringBuilder.append(mMonth).append("-");
			if (mDay < 10)
				stringBuilder.append("0").append(mDay);
			else
				stringBuilder.append(mDay);
		}
	};

	/** 装载一些信息 */
	private void loadUserVipInfo(String vidString) {
		// Replaces the helper made in onCreate with one bound to the activity, so later calls such
		// as apply in ApplyVipHandler use this instance; the Vip is then looked up by the
		// vidString extra.
		this.merchantVipDBHelper = new MerchantVipDBHelper(
				UserVipApplyActivity.this, "merchantsVipDBHelper", null,
				DWConstants.SQLite_VERSION);
		this.merchantVipDBHelper.stop();
		this.vip = this.merchantVipDBHelper.loadVipByMcid(vidString);
	}

}
