/*
 * Builds membership rows for one merchant member from a module/item layout XML file and a UserVip
 * record, appending each row as a child of this layout. The long constructors store the member
 * data, open a lottery-number database helper, then run pullparsedXml over one module or over the
 * first groupNum modules. Each visible item's id, type and scope pick a row builder: showLayout
 * for plain text, showTrendsLayout for tappable rows, and the showMerchant* helpers, which add
 * click handlers that start other activities. Image rows show a bundled placeholder until
 * DiscountImgTask replaces it. Custom user-scope items wait for a per-member XML file fetched
 * through SetUrlXmlUtil and read with parsedUserXml.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.LottoryNumberDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipDBHelper;
import com.cyraria.andriod.activity.util.UpdateServiceUtil;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SetUrlXmlUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.provider.XmlParser;
import com.cyraria.openfire.model.UserVip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * The fields hold constructor arguments and state shared by parsing, click handlers and image
 * tasks. The two framework constructors parse nothing, so a view built from them shows no rows and
 * has no context or lottoryNumber set.
 */
public class TrednsView extends LinearLayout {
	File cacheDir;
	// 用户是否关注了该店
	Boolean isMyVip = false;
	/**
	 * Used with isMyVip to gate the extension rows (lottery, outlets, union, magazine, credits);
	 * when true it also hides the id "3" row.
	 */
	Boolean isMerchantVip = false;
	/**
	 * Reset to 1 and raised by one for each line getUserInfo appends.
	 */
	int user_info_lines = 1;
	/**
	 * Stays null until the first user-scope custom item fetches the member XML; once set, later
	 * custom items in the same view skip the fetch branch.
	 */
	File userFile = null;
	/**
	 * A null or 0.0 latitude or longitude makes the address row show a toast instead of opening
	 * the map activity.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	String location = "";
	String addressname = "";
	/**
	 * Defaults used by the lottery click when the lottery database holds no values; a click that
	 * finds stored values overwrites them, and they stay for later clicks.
	 */
	int winClient = 1;
	int clientNum = 3;
	Boolean isGroup = false;
	int groupNum = 0;
	Bitmap bmp = null;
	Bitmap discountBmp = null;
	/**
	 * Target width for downloaded images; DiscountImgTask scales the height to keep the aspect
	 * ratio.
	 */
	int imgwidth = 200;
	/**
	 * Starts empty and is replaced by getUserInfo with the parsed show-message fields; showLayout
	 * reads its "image" key, so rows built before getUserInfo runs never get an image.
	 */
	WeakHashMap<String, String> map = new WeakHashMap<String, String>();
	Context context;
	UserVip userVip;
	File file;
	int itemId;
	String vipXml;
	LottoryNumberDBHelper lottoryNumber;

	public TrednsView(Context context) {
		super(context);
	}

	public TrednsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows only the module whose 0-based position in the file equals itemId; for example, itemId
	 * 2 selects the third module element.
	 */
	public TrednsView(Context context, UserVip userVip, File file, int itemId,
			Boolean isMyVip, Double latitude, Double longitude,
			String location, String addressname, String vipXml,
			Boolean isMerchantVip) {
		super(context);
		this.context = context;
		this.userVip = userVip;
		this.file = file;
		this.itemId = itemId;
		this.isMyVip = isMyVip;
		this.latitude = latitude;
		this.longitude = longitude;
		this.location = location;
		this.addressname = addressname;
		this.vipXml = vipXml;
		this.isMerchantVip = isMerchantVip;
		// Created before parsing so that lottery rows added during parsing find it when they are
		// tapped.
		lottoryNumber = new LottoryNumberDBHelper(context,
				"lotteryNumberDBHelper", null,
				DWConstants.SQLite_VERSION);
		try {
			pullparsedXml(file, itemId, "");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * When isGroup is false, the whole file is reread once for each module index 0 to groupNum-1,
	 * and rows are appended in module order. When isGroup is true, or groupNum is 0, no rows are
	 * added.
	 */
	public TrednsView(Context context, UserVip userVip, File file,
			Boolean isMyVip, Double latitude, Double longitude,
			String location, String addressname, Boolean isGroup,
			int groupNum, String vipXml, Boolean isMerchantVip) {
		super(context);
		this.context = context;
		this.userVip = userVip;
		this.file = file;
		this.isMyVip = isMyVip;
		this.latitude = latitude;
		this.longitude = longitude;
		this.location = location;
		this.addressname = addressname;
		this.isGroup = isGroup;
		this.groupNum = groupNum;
		this.vipXml = vipXml;
		this.isMerchantVip = isMerchantVip;
		lottoryNumber = new LottoryNumberDBHelper(context,
				"lotteryNumberDBHelper", null,
				DWConstants.SQLite_VERSION);
		try {
			if (!isGroup) {
				for (int i = 0; i < groupNum; i++) {
					pullparsedXml(file, i, "");
				}
			}
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Appends a framed row whose text is title, a colon, then info.toString(). A non-null info is
	 * needed, since toString is called on it.
	 */
	void showLayout(Object titel, Object info) {

		// 设置该布局中嵌套的层次
		LinearLayout vnumberLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.topMargin = 3;
		layout.bottomMargin = 3;
		vnumberLayout.setBackgroundResource(R.drawable.bg_frame_text);
		// 动态生成标题那块的布局
		TextView textName = new TextView(context);
		// 设置布局中文字的值
		textName.setText(titel + ":" + info.toString());
		// 设置字体的颜色
		textName.setTextColor(context.getResources().getColor(R.color.black));
		textName.setPadding(4, 4, 0, 4);

		// 动态生成内容的布局中的下标，以及设置它的相关的属性值
		ImageView image = null;
		// Adds an 80x80 image under the text only when the image value passes
		// SystemUtil.isNullJudge and is not "0".
		if (SystemUtil.isNullJudge(map.get("image"))
				&& !"0".equals(map.get("image"))) {
			LinearLayout.LayoutParams imagelayout = new LinearLayout.LayoutParams(
					80, 80);
			// 17 is the value of Gravity.CENTER.
			imagelayout.gravity = 17;
			image = new ImageView(context);
			image.setLayoutParams(imagelayout);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 设置图片的值
			discountBmp = PicUtil.readBitMap(context, R.drawable.default_discount);
			image.setImageBitmap(discountBmp);
			// The bitmap is fetched off the UI thread; the placeholder stays visible until
			// onPostExecute swaps in the resized image.
			new DiscountImgTask(image).execute("http://shop.example/image"
					+ map.get("image").toString());
		}
		vnumberLayout.setOrientation(LinearLayout.VERTICAL);
		vnumberLayout.addView(textName);

		if (image != null) {
			vnumberLayout.addView(image);
		}
		vnumberLayout.setLayoutParams(layout);
		vnumberLayout.getLeft();
		vnumberLayout.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		addView(vnumberLayout);
	}

	/**
	 * Appends a framed horizontal row: the caller's TextView on the left, given weight 0.31,
	 * followed by a view inflated from vip_textview. The caller keeps the TextView so it can
	 * attach a click handler afterwards.
	 */
	void showTrendsLayout(TextView textView, String title, Object object,
			int defult_img, int width, int height) {

		LinearLayout.LayoutParams paramdLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramdLayout.topMargin = 3;
		paramdLayout.bottomMargin = 3;
		View layou = LayoutInflater.from(context).inflate(
				R.layout.vip_textview, null);
		LinearLayout phoneLayout = new LinearLayout(context);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneLayout.layout(0, 10, 0, 10);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.weight = (float) 0.31;
		phoneLayout.setBackgroundResource(R.drawable.bg_frame_text);
		LinearLayout.LayoutParams telLayout = new LinearLayout.LayoutParams(
				width, height);
		telLayout.rightMargin = 5;
		telLayout.topMargin = 3;

		layou.findViewById(R.id.id_text);
		textView.setTextColor(context.getResources().getColor(R.color.black));
		// The value is appended only when it is non-null, not "null" and not empty; for example,
		// title "Tel" with object "" shows just "Tel".
		if (object != null && !"null".equals(object) && !"".equals(object)) {
			textView.setText(title + ":" + object);
		} else {
			textView.setText(title);
		}

		textView.setLayoutParams(layout);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		phoneLayout.addView(textView);
		phoneLayout.addView(layou);
		phoneLayout.setLayoutParams(paramdLayout);
		addView(phoneLayout);
	}

	// 用pull解析器读取配置文件，只显示第item个module下的各item
	public boolean pullparsedXml(File xml,int item,String localPath) throws Exception {
		// A failure anywhere in reading or building rows is logged and makes the method return
		// false; rows added before the failure stay in the layout.
		try {
			// 得到pull解析器
			XmlPullParser parser = Xml.newPullParser();
			// 得到文件流
			InputStream is = new FileInputStream(xml);
			// Starts at -1 so that the first module start tag raises it to 0, matching a 0-based
			// item argument. Item tags before any module keep -1 and never match.
			int itemid = -1;
			parser.setInput(is, "UTF-8");
			// 第一个参数是文件流，第二个参数是文件的编码
			int event = parser.getEventType(); // 得到第一个事件类型
			// The break statements inside the item branches leave only the switch, not this loop,
			// so parsing always continues to the next event.
			while (event != XmlPullParser.END_DOCUMENT) { // 只要不是文档结束事件，就一直循环
				// 解析不同的事件类型
				switch (event) {
				case XmlPullParser.START_DOCUMENT: // 文件开始事件
					break;
				case XmlPullParser.START_TAG: // 开始元素事件
					if ("module".equals(parser.getName())) {
						itemid++;
					}
					if ("item".equals(parser.getName())) {
						if( item == itemid){
							String title = SystemUtil
									.isStrNull(parser.getAttributeValue("", "title"));
							String type = SystemUtil
									.isStrNull(parser.getAttributeValue("", "type"));
							String id = SystemUtil
									.isStrNull(parser.getAttributeValue("", "id"));
							String visible = SystemUtil
									.isStrNull(parser
									.getAttributeValue("", "visible"));
							String comment = SystemUtil
									.isStrNull(parser.getAttributeValue("", "comment"));
							String scope = SystemUtil
									.isStrNull(parser
									.getAttributeValue("", "scope"));
							// An item counts as visible when its visible attribute is "true" or
							// empty. The id tests run in order, and the first one that matches
							// decides the row.
							if ("1".equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								// 动态生成标题那块的布局
								if (isMyVip
										&& userVip.getVnumber() != null
										&& !"".equals(userVip.getVnumber())
										&& !"null".equals(userVip.getVnumber())) {
									showLayout(title, userVip.getVnumber());
								}
								break;
							} else if ("2".equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (isMyVip) {
									// Only fields that are present and non-zero are listed, each
									// on its own line. For example, integral 50, balance 0 and
									// count 3 give "积分 :50\n次数:3\n".
									StringBuffer userInfo = new StringBuffer();
									if (userVip.getIntegral() != null
											&& !"".equals(userVip.getIntegral())
											&& !"null".equals(userVip
													.getIntegral())
											&& 0.0 != userVip.getIntegral()
													.doubleValue()) {
										userInfo.append("积分 :"
												+ userVip.getIntegral() + "\n");
									}
									if (userVip.getBalance() != null
											&& !"".equals(userVip.getBalance())
											&& !"null".equals(userVip
													.getBalance())
											&& 0.0 != userVip.getBalance()
													.doubleValue()) {
										userInfo.append("金额:"
												+ userVip.getBalance() + "\n");
									}

									if (userVip.getUserCount() != null
											&& !"".equals(userVip.getUserCount())
											&& !"null".equals(userVip
													.getUserCount())
											&& userVip.getUserCount()
													.intValue() != 0) {
										userInfo.append("次数:"
												+ userVip.getUserCount() + "\n");
									}
									if (userVip.getStarttime() != null
											&& !"".equals(userVip.getStarttime())
											&& !"null".equals(userVip
													.getStarttime())) {
										userInfo.append("开始时间:"
												+ SystemUtil.getDateString(userVip
														.getStarttime()) + "\n");
									}
									if (userVip.getEndtime() != null
											&& !"".equals(userVip.getEndtime())
											&& !"null".equals(userVip
													.getEndtime())) {
										userInfo.append("结束时间:"
												+ SystemUtil.getDateString(userVip
														.getEndtime()));
									}
									if ("".equals(userInfo) || userInfo == null
											|| "null".equals(userInfo)) {
									} else {
										showLayout(title, userInfo);
									}
								}
								break;
							} else if ("3".equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								// Shown only to a following member who is not a merchant member;
								// the value is formatted through SystemUtil.getDateString before
								// display.
								if (isMyVip
										&& !isMerchantVip
										&& userVip.getZipcode() != null
										&& !"".equals(userVip.getZipcode())
										&& !"null".equals(userVip.getZipcode())) {
									showLayout(title, SystemUtil.getDateString(userVip
											.getZipcode()));
								}
								break;
							} else if (DWConstantVariable.MNAME.equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (userVip.getMname() != null
										&& !"".equals(userVip.getMname())
										&& !"null".equals(userVip.getMname())) {
									showLayout(title, userVip.getMname());
								}
								break;
							} else if ("12".equals(id) && // Merchant external
															// information
									("true".equals(visible) || "".equals(visible))) {
								if (isMyVip && userVip.getMsgdesc() != null
										&& !"".equals(userVip.getMsgdesc())
										&& !"null".equals(userVip.getMsgdesc())) {
									showLayout(title, userVip.getMsgdesc());
								}
								break;
							} else if (DWConstantVariable.TEL.equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								// 动态生成标题那块的布局
								if (userVip.getPhone() != null
										&& !"".equals(userVip.getPhone())
										&& !"null".equals(userVip.getPhone())) {
									TextView telText = new TextView(context);
									showTrendsLayout(telText, title,
											userVip.getPhone(), R.drawable.tel,
											28, 28);
									// The listener reads userVip when tapped, not when the row is
									// built, so it dials whatever phone number the record holds at
									// that moment.
									telText.setOnClickListener(new OnClickListener() {
										public void onClick(
												View arg0) {
											if (userVip.getPhone() != null
													|| !"".equals(userVip
															.getPhone())) {
												// ACTION_DIAL only opens the dialer with the number
												// filled in. FLAG_ACTIVITY_NEW_TASK lets the start
												// work when context is not an Activity.
												Intent intent = new Intent(
														Intent.ACTION_DIAL,
														Uri.parse("tel:"
																+ userVip.getPhone()))
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												TrednsView.this.context
														.startActivity(intent);
											}
										}
									});
								}
								break;
							} else if (DWConstantVariable.MDESC.equals(id) // Merchant Console
														// information
									&& ("true".equals(visible) || "".equals(visible))) {
								if (userVip.getMcdescription() != null
										&& !"".equals(userVip
												.getMcdescription())
										&& !"null".equals(userVip
												.getMcdescription())) {
									showLayout(title,
											userVip.getMcdescription());
								}
								break;
							} else if (DWConstantVariable.ADDRESS.equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (userVip.getLocation() != null
										&& !"".equals(userVip.getLocation())
										&& !"null".equals(userVip.getLocation())) {
									TextView address = new TextView(context);
									showTrendsLayout(address, title,
											userVip.getLocation(),
											R.drawable.control_arrow, 10, 15);
									address.setOnClickListener(new OnClickListener() {
										public void onClick(
												View arg0) {
											// The null tests come before the 0.0 comparisons so
											// that short-circuiting avoids unboxing a null Double.
											if (latitude == null
													|| latitude == 0.0
													|| longitude == null
													|| longitude == 0.0) {
												Toast tst = Toast
														.makeText(
																TrednsView.this.context,
																"无法获取该商家的地理位置",
																Toast.LENGTH_LONG);
												tst.show();
											} else {
												Intent intent = new Intent();
												intent.setClass(
														TrednsView.this.context,
														AddressActivity.class)
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("addressname", addressname);
												intent.putExtra("latitude",
														latitude);
												intent.putExtra("longitude",
														longitude);
												intent.putExtra("location",
														location);
												TrednsView.this.context
														.startActivity(intent);
											}
										}
									});
								}
								break;
							} else if (DWConstantVariable.INTENT.equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								break;
							} else if (DWConstantVariable.MADV.equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (userVip.getAdvdesc() != null
										&& !"".equals(userVip.getAdvdesc())
										&& !"null".equals(userVip.getAdvdesc())) {
									showLayout(title, userVip.getAdvdesc());
								}
								break;
							} else if (DWConstantVariable.VIPINFO.equals(id)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (userVip.getDescription() != null
										&& !"".equals(userVip.getDescription())
										&& !"null".equals(userVip
												.getDescription())) {
									showLayout(title,
											userVip.getDescription());
								}
								break;
							} else if (DWConstantVariable.USERINFO.equals(id) // 个人本县信息如：（姓名，年龄，电话，手机等等）
									&& ("true".equals(visible) || "".equals(visible))) {
								if (isMyVip) {
									StringBuffer userInfo = new StringBuffer();
									userInfo.append("\n");
									StringBuffer Info = new StringBuffer();
									Info = getUserInfo();
									userInfo.append(Info);
									if (Info.length() > 0) {
										showLayout(title, userInfo);
									}
								}
								break;
							} else if (DWConstantVariable.LOTTERY.equals(id) // 抽奖页面
									&& DWConstantVariable.TYPE.equals(type)
									&& ("true".equals(visible) || "".equals(visible))) {
								// Extension rows are skipped entirely unless the user follows the
								// shop or is a merchant member.
								if (!isMyVip && !isMerchantVip) {
									break;
								}
								// When scope passes isNullJudge, is "user" in any letter case and
								// the user follows the shop, the row appears only for record
								// status "A" (case-insensitive, so "a" also qualifies). The second
								// branch shows the row when isNullJudge(scope) is false.
								if (SystemUtil.isNullJudge(scope)
										&& "user".equals(scope.toLowerCase())
										&& isMyVip) {
									if ("A".equals(userVip.getRecStatus().toUpperCase())) {
										showMerchantLottery(title, comment);
									}
								} else if(!SystemUtil.isNullJudge(scope)){
									showMerchantLottery(title, comment);
								}
								break;
							} else if (DWConstantVariable.MERCHANTOUTLET.equals(id) // 门店页面
									&& DWConstantVariable.TYPE.equals(type)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (!isMyVip && !isMerchantVip) {
									break;
								}
								if (SystemUtil.isNullJudge(scope)
										&& "user".equals(scope.toLowerCase())
										&& isMyVip) {
									showMerchantOutlet(title, comment);
								} else if(!SystemUtil.isNullJudge(scope)){
									showMerchantOutlet(title, comment);
								}
								break;
							} else if (DWConstantVariable.MERCHANTNUIO.equals(id) // 联盟页面
									&& DWConstantVariable.TYPE.equals(type)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (!isMyVip && !isMerchantVip) {
									break;
								}
								if (SystemUtil.isNullJudge(scope)
										&& "user".equals(scope.toLowerCase())
										&& isMyVip) {
									showMerchantUnio(title, comment);
								} else if(!SystemUtil.isNullJudge(scope)){
									showMerchantUnio(title, comment);
								}
								break;
							} else if (DWConstantVariable.MAGAZINE.equals(id) // 电子杂志页面
									&& DWConstantVariable.TYPE.equals(type)
									&& ("true".equals(visible) || "".equals(visible))) {
								if (!isMyVip && !isMerchantVip) {
									break;
								}
								if (SystemUtil.isNullJudge(scope)
										&& "user".equals(scope.toLowerCase())
										&& isMyVip) {
									showMerchantMagaZine(title, comment);
								} else if(!SystemUtil.isNullJudge(scope)){
									showMerchantMagaZine(title, comment);
								}
								break;
							} else if (DWConstantVariable.INTEGRALEXCHANGE.equals(id) // 积分兑换页面
									&& DWConstantVariable.TYPE.equals(type)
									&& ("true".equals(visible) || "".equals(visible))) {
								// 与 100、101、103 相同：关注该店或商家会员才显示，scope 为 user 时只给关注的用户
								if ((isMyVip || isMerchantVip) && (!SystemUtil.isNullJudge(scope)
										|| "user".equals(scope.toLowerCase()) && isMyVip)) {
									showMerchantCredits(title, comment);
								}
								break;
							} else if (DWConstantVariable.IMAGE.equals(type)
									&& SystemUtil.isNullJudge("")
									&& ("true".equals(visible) || "".equals(visible))) {
								// Adds a framed, full-width image row with 5-pixel side margins,
								// showing the bundled placeholder, and starts a download for it.
								LinearLayout imageLayout = new LinearLayout(
										context);
								LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								layout.topMargin = 3;
								layout.bottomMargin = 3;
								layout.leftMargin = 5;
								layout.rightMargin = 5;
								imageLayout
										.setBackgroundResource(R.drawable.bg_frame_text);
								// 动态生成内容的布局中的下标，以及设置它的相关的属性值
								// 通过java代码，动态的生成布局文件中的内容
								ImageView image = new ImageView(context);
								imageLayout.addView(image);
								image.setScaleType(ImageView.ScaleType.FIT_CENTER);
								imageLayout.setLayoutParams(layout);
								discountBmp = PicUtil.readBitMap(context,R.drawable.default_discount);
								image.setImageBitmap(discountBmp);
								addView(imageLayout);
								new DiscountImgTask(image)
										.execute("");
								break;
							} else if (id != null
									&& !"".equals(id)
									&& !"null".equals(id)
									&& ("true".equals(visible) || "".equals(visible))
									&& Integer.parseInt(id) >= 1000) { // 自定义商家扩展信息
								if ("user".equals(scope.toLowerCase())) {
									// The member XML is fetched at most once per view, guarded by
									// the null userFile check, and only for a following user with
									// non-empty vipXml.
									if (isMyVip && SystemUtil
											.isNullJudge(vipXml)
											&& userFile == null) {
										// This handler belongs to the looper of the thread running
										// the constructor. It is passed to setXmlForVIP and also
										// receives the message sent just below, so it runs after
										// userFile has been assigned.
										Handler mHandler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												if (msg.what == 0
														&& userFile != null) {
													if (DWConstantVariable.TEXT.equals(type)) {
														// For text items, the content is looked up in the
														// member XML by this item's id, and a row appears
														// only when isNullJudge accepts the result.
														String usercontent = null;
														try {
															usercontent = parsedUserXml(userFile, id, "");
														}catch (Exception e) {
															SystemUtil.Log(e);
														}
														if (SystemUtil
																.isNullJudge(usercontent)) {
															showLayout(title,usercontent);
														}
													} else if (DWConstantVariable.IMAGE.equals(type)) {
														showImageView("");
													} else {
														showLayout(title, "");
													}
												}
												super.handleMessage(msg);
											}
										};
										// The returned file becomes the per-view member file that
										// both the handler and the guard above depend on.
										this.userFile = SetUrlXmlUtil.setXmlForVIP(this.context, vipXml, mHandler);
										mHandler.sendEmptyMessage(0);
									}
								} else {
									// For non-user scope, the row type decides between a text row
									// built by showLayout and an image row built by showImageView.
									if (DWConstantVariable.TEXT.equals(type)) {
										if (SystemUtil.isNullJudge("".trim())) {
											showLayout(title, "");
										}
									} else if (DWConstantVariable.IMAGE.equals(type)) {
										if (SystemUtil.isNullJudge("".trim())) {
											showImageView("");
										}
									} else {
										if (SystemUtil.isNullJudge("".trim())) {
											showLayout(title, "");
										}
									}
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG: // 结束元素事件
					break;
				}
				// The event must advance on every pass, including after a branch's break, or the
				// loop would never reach END_DOCUMENT.
				event = parser.next(); // 进入下一个元素并触发相应事件
			}
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return false;
	}

	/**
	 * Adds a tappable lottery row. On each tap, stored win and client values decide whether to
	 * open the lucky-wheel screen or offer an app update.
	 */
	public void showMerchantLottery(String title, String comment) {
		// 附加功能：抽奖页面
		TextView lottery = new TextView(context);
		// 设置布局中文字的值
		showTrendsLayout(lottery, title, comment, R.drawable.control_arrow,
				(int) getResources().getDimension(R.dimen.control_arrow_widht),
				(int) getResources()
						.getDimension(R.dimen.control_arrow_height));
		lottery.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// All six checks must pass before the stored strings are parsed, and they must
				// then be integer strings. When any check fails, the current field values are used
				// unchanged.
				if (lottoryNumber.getClientNum("lottery") != null
						&& lottoryNumber.getWinClient("lottery") != null
						&& !"".equals(lottoryNumber.getClientNum("lottery"))
						&& !"".equals(lottoryNumber.getWinClient("lottery"))
						&& !"null".equals(lottoryNumber.getClientNum("lottery"))
						&& !"null".equals(lottoryNumber.getWinClient("lottery"))) {
					winClient = Integer.parseInt(SystemUtil
							.isStringNull(lottoryNumber.getWinClient("lottery")));
					clientNum = Integer.parseInt(SystemUtil
							.isStringNull(lottoryNumber.getClientNum("lottery")));
				}
				// Example: stored win value "1" and client value "5" start LuckWheelActivity with
				// clientNum 5, provided the mcid passes isNullJudge. A stored win value of "2"
				// leads to the update dialog instead.
				if (winClient == 1) {
					if (SystemUtil.isNullJudge(userVip.getMcid())) {
						Intent intent = new Intent();
						intent.putExtra("clientNum", clientNum);
						intent.putExtra("mcid",
								SystemUtil.convertString(userVip.getMcid()));
						intent.setClass(context, LuckWheelActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} else {
					// The positive button starts the app update through UpdateServiceUtil; the
					// negative button only dismisses the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("更新版本才能进入抽奖页面，是否更新？");
					// 更新App操作
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									UpdateServiceUtil version = new UpdateServiceUtil(
											context);
									version.updata();
								}
							});
					// 取消更新操作
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Unlike the union, credits and outlet rows, this click starts MagazineActicity without
	 * checking mcid first; it passes vid and mcid as converted strings.
	 */
	public void showMerchantMagaZine(String title, String comment) {
		// 附加功能：电子杂志页面
		// 动态生成标题那块的布局
		TextView magazineText = new TextView(context);
		// 设置布局中文字的值
		showTrendsLayout(magazineText, title, comment,
				 R.drawable.control_arrow, 10, 15);
		magazineText.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("vid",
						SystemUtil.convertString(userVip.getVid()));
				intent.putExtra("mcid",
						SystemUtil.convertString(userVip.getMcid()));
				intent.setClass(context, MagazineActicity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Starts MerchantUnionActivity with the converted mcid, and only when the mcid passes
	 * isNullJudge.
	 */
	public void showMerchantUnio(String title, String comment) {
		// 附加功能：联盟页面
		TextView textvipunion = new TextView(context);
		showTrendsLayout(textvipunion, title, comment, R.drawable.control_arrow, 10, 15);
		textvipunion.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (SystemUtil.isNullJudge(userVip.getMcid())) {
					Intent intent = new Intent();
					intent.putExtra("mcid",
							SystemUtil.convertString(userVip.getMcid()));
					intent.setClass(context, MerchantUnionActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Passes the mcid, the vname and the integral, run through SystemUtil.isStrNull, to
	 * MerchantCreditsActivity, and only when the mcid passes isNullJudge.
	 */
	public void showMerchantCredits(String title, String comment) {
		// 附加功能：积分兑换页面
		TextView merchantCredits = new TextView(context);
		showTrendsLayout(merchantCredits, title, comment, R.drawable.control_arrow, 10, 15);
		merchantCredits.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (SystemUtil.isNullJudge(userVip.getMcid())) {
					Intent intent = new Intent();
					intent.putExtra("mcid",
							SystemUtil.convertString(userVip.getMcid()));
					intent.putExtra("vname", userVip.getVname());
					intent.putExtra("integral", SystemUtil.isStrNull(userVip.getIntegral()));
					intent.setClass(context, MerchantCreditsActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Passes the converted mcid and the merchant name to MerchantOutletActivity, and only when the
	 * mcid passes isNullJudge.
	 */
	public void showMerchantOutlet(String title, String comment) {
		// 附加功能：门店页面
		// 动态生成标题那块的布局
		TextView merchantOutlet = new TextView(context);
		// 设置布局中文字的值
		showTrendsLayout(merchantOutlet, title, comment,
				R.drawable.control_arrow, 10, 15);
		merchantOutlet.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (SystemUtil.isNullJudge(userVip.getMcid())) {
					Intent intent = new Intent();
					intent.putExtra("mcid",
							SystemUtil.convertString(userVip.getMcid()));
					intent.putExtra("mname", userVip.getMname());
					intent.setClass(context, MerchantOutletActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Adds the same framed placeholder image row as the image branch of pullparsedXml, then loads
	 * the bitmap from url in the background.
	 */
	public void showImageView(String url) {
		// 附加功能：自定义显示图片区域
		LinearLayout imageLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.topMargin = 3;
		layout.bottomMargin = 3;
		layout.leftMargin = 5;
		layout.rightMargin = 5;
		imageLayout.setBackgroundResource(R.drawable.bg_frame_text);
		// 动态生成内容的布局中的下标，以及设置它的相关的属性值
		// 通过java代码，动态的生成布局文件中的内容
		ImageView image = new ImageView(context);
		imageLayout.addView(image);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLayout.setLayoutParams(layout);
		discountBmp = PicUtil.readBitMap(context, R.drawable.default_discount);
		image.setImageBitmap(discountBmp);
		addView(imageLayout);
		new DiscountImgTask(image).execute(url);
	}

	/**
	 * Returns the text of the item element whose id attribute equals id, or "" when there is no
	 * match or parsing fails. For example, vip > items > item id="1001" holding "Gold" gives
	 * "Gold" for id "1001".
	 */
	public String parsedUserXml(File xml, String id,
			String localPath) throws Exception {
		String userContent = "";
		String itemId = id;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xml);
			// Only the first vip element is read, and the item container must be its first child
			// node. If that first child is a whitespace text node, it has no children and the
			// result stays "".
			NodeList nls = doc.getElementsByTagName("vip");
			Node vip = nls.item(0);
			NodeList childNodes = vip.getChildNodes();
			Node childNode = childNodes.item(0);
			NodeList itemChildNodes = childNode.getChildNodes();
			for (int i = 0; i < itemChildNodes.getLength(); i++) {
				Node itemNode = itemChildNodes.item(i);
				if (itemNode instanceof Element) {
					NamedNodeMap itemAttributes = itemNode.getAttributes();
					for (int j = 0; j < itemAttributes.getLength(); j++) {
						Node itemAttr = itemAttributes.item(j);
						// The attribute name is compared case-insensitively, so an attribute named
						// ID also matches. When several items share the id, the last one wins.
						if ("id".equals(itemAttr.getNodeName().toLowerCase())) {
							String userId = itemAttr.getNodeValue();
							if (itemId.equals(userId)
									&& itemNode.getFirstChild() != null) {
								userContent = itemNode.getFirstChild()
										.getNodeValue();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return userContent;
	}

	/**
	 * Builds the member's personal-details text, one line per field that is not null, empty,
	 * "null" or "0", in a fixed order. As a side effect it replaces map and recounts
	 * user_info_lines.
	 */
	public StringBuffer getUserInfo() {
		StringBuffer info = new StringBuffer("");
		MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(context, "merchantsVipDBHelper", null,
				DWConstants.SQLite_VERSION);
		// The stored show-message for this member's vid only supplies the custom label for the
		// "others" field.
		String showmsgString = merchantVipDBHelper.getShowmsg(SystemUtil.isStrNull(userVip.getVid()));
		String getother = "";
		// Uses the text between <others> and </others> in the stored showmsg as the label for the
		// "others" field. The 8 skips the opening tag: "<others>Hobby</others>" gives "Hobby". It is
		// read only when both tags are there.
		if (showmsgString != null && showmsgString.contains("<others>") && showmsgString.contains("</others>")) {
			int startstr = showmsgString.indexOf("<others>");
			int endstr = showmsgString.indexOf("</others>");
			getother = showmsgString.substring(startstr+8, endstr);
		}
		// Parses the member's own show-message into map; every field read below comes from this
		// map.
		XmlParser xmlParser = new XmlParser(userVip.getShowmessage());
		map = xmlParser.getWeakHashMap_xml();
		user_info_lines = 1;
		// 姓名
		if (map.get("name") != null && !"".equals(map.get("name"))
				&& !"null".equals(map.get("name")) && !"0".equals(map.get("name"))) {
			info.append("姓名：" + map.get("name") + "\n");
			user_info_lines++;
		}
		// 性别
		if (map.get("sex") != null && !"".equals(map.get("sex"))
				&& !"null".equals(map.get("sex")) && !"0".equals(map.get("sex"))) {
			// A sex value of "1" shows male; any other value that passes the check above shows
			// female. For example, sex "2" and age "30" give two lines and leave user_info_lines
			// at 3.
			if (map.get("sex").equals("1")) {
				info.append("性别:男" + "\n");
				user_info_lines++;
			} else {
				info.append("性别:女" + "\n");
				user_info_lines++;
			}
		}
		// 年龄
		if (map.get("age") != null && !"".equals(map.get("age"))
				&& !"null".equals(map.get("age")) && !"0".equals(map.get("age"))) {
			info.append("年龄：" + map.get("age") + "\n");
			user_info_lines++;
		}
		// 生日
		if (map.get("birthday") != null && !"".equals(map.get("birthday"))
				&& !"null".equals(map.get("birthday"))
				&& !"0".equals(map.get("birthday"))) {
			info.append("生日 :" + map.get("birthday") + "\n");
			user_info_lines++;
		}
		// 手机
		if (map.get("mobile") != null && !"".equals(map.get("mobile"))
				&& !"null".equals(map.get("mobile"))
				&& !"0".equals(map.get("mobile"))) {
			info.append("手机:" + map.get("mobile") + "\n");
			user_info_lines++;
		}
		// 职业
		if (map.get("professional") != null
				&& !"".equals(map.get("professional"))
				&& !"null".equals(map.get("professional"))
				&& !"0".equals(map.get("professional"))) {
			info.append("职业：" + map.get("professional") + "\n");
			user_info_lines++;
		}
		// 电话
		if (map.get("telephone") != null
				&& !"".equals(map.get("telephone"))
				&& !"null".equals(map.get("telephone"))
				&& !"0".equals(map.get("telephone"))) {
			info.append("电话:" + map.get("telephone") + "\n");
			user_info_lines++;
		}
		// 身份证
		if (map.get("idcard") != null && !"".equals(map.get("idcard"))
				&& !"null".equals(map.get("idcard"))
				&& !"0".equals(map.get("idcard"))) {
			info.append("身份证：" + map.get("idcard") + "\n");
			user_info_lines++;
		}
		// 地址
		if (map.get("address") != null && !"".equals(map.get("address"))
				&& !"null".equals(map.get("address"))
				&& !"0".equals(map.get("address"))) {
			info.append("地址:" + map.get("address") + "\n");
			user_info_lines++;
		}
		// Email
		if (map.get("email") != null && !"".equals(map.get("email"))
				&& !"null".equals(map.get("email"))
				&& !"0".equals(map.get("email"))) {
			info.append("email：　" + map.get("email") + "\n");
			user_info_lines++;
		}
		// 邮编
		if (map.get("zipcode") != null && !"".equals(map.get("zipcode"))
				&& !"null".equals(map.get("zipcode"))
				&& !"0".equals(map.get("zipcode"))) {
			info.append("邮编：" + map.get("zipcode") + "\n");
			user_info_lines++;
		}
		// 其它
		if(map.get("others")!=null && !"".equals(map.get("others")) && !"null".equals(map.get("others"))&& !"0".equals(map.get("others"))){
			if(getother != null && getother != ""){
			    info.append(getother + ": " + map.get("others")+"\n");
			}else{
				info.append("其它:"+map.get("others")+"\n");
			}
			user_info_lines++;
		}
		return info;
	}

	// 后台下载图片，完成后按imgwidth等比缩放并显示
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {
		/**
		 * The row's image view that onPostExecute fills with the resized result.
		 */
		ImageView imageView;

		public DiscountImgTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * Runs on a worker thread and loads the image through PicUtil using the .dwcache
		 * directory. It also stores the bitmap in the shared bmp field, so that field holds the
		 * latest result from any task.
		 */
		protected Bitmap doInBackground(Object... params) {
			String url = (String) params[0];
			String cacheDir = PicUtil.makeDirs(context,
					".dwcache/").getAbsolutePath();
			bmp = PicUtil.loadImageUrl(cacheDir, url,
					172800);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && !result.isRecycled()) {
				// Scales to imgwidth while keeping the aspect ratio; for example, a 400x300 result
				// gives a scale of 0.5 and a 200x150 image. A null or recycled result leaves the
				// placeholder in place.
				double scale = (double) imgwidth / (double) result.getWidth();
				int height = (int) (result.getHeight() * scale);
				discountBmp = PicUtil.resizeImage(result, imgwidth, height);
				imageView.setImageBitmap(discountBmp);
			}
		}
	}
}
