/*
 * Holds app-wide constants and mutable static state: string type codes, int codes for merchant
 * screens, int share-way codes, and public static flags, tokens, window sizes and view references
 * that any class can read or overwrite. Codes repeat across groups; for example, "1" is used by
 * SYSTEMDISCOUNT, VIPCARD and RECOMMENDVIP. A value therefore has meaning only together with the
 * group it is compared against. Non-final fields keep their values for the life of the process
 * until they are reassigned.
 */
package com.cyraria.andriod.util;

import android.widget.Button;
import android.widget.ImageButton;

import com.cyraria.andriod.activity.MainPageTabActivity;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.HashMap;

/**
 * 配置信息
 */
public class DWConstantVariable {
	// 系统功能分类选择
	public static final String TYPE = "function";

	/**
	 * Like TYPE, these are compile-time constant strings, so they are inlined into the classes
	 * that use them; changing one means rebuilding those classes.
	 */
	public static final String STYLE = "group";

	public static final String IMAGE = "image";

	public static final String TEXT = "text";

	public static final String MERCHANTNAME = "maoye";

	// 系统优惠
	public static final String SYSTEMDISCOUNT = "1";
	// 系统会员
	public static final String SYSTEMVIP = "2";
	// 系统会员码
	public static final String SYSTEHKDISCOUNT = "3";
	// 系统优惠微信分享
	public static final String SYSTEMPAYDISCOUNT = "4";
	// 系统独享
	public static final String SYSTEMSPECIALDISCOUNT = "5";
	/**
	 * System codes are strings, so "10" must be matched with equals, and in a string sort it comes
	 * before "9".
	 */
	public static final String SYSTEMORDERFOODMERCHANT = "10";
	// 系统点餐推荐
	public static final String SYSTEMORDERFOODMENU = "11";
	// 系统会员使用率
	public static final String SYSTEMUSEDVIP = "12";
	// 系统推广会员
	public static final String SYSTEMPROMOTIONVIP = "13";
	// 系统推荐杂志
	public static final String SYSTEMMAGAZINEVIP = "14";
	// 系统开业
	public static final String SYSTEMMENUDISCOUNT = "6";
	// 系统招聘
	public static final String SYSTEMMERCHANT = "7";
	// 系统启动
	public static final String SYSTEMSTARTUSER = "8";
	// 系统结束
	public static final String SYSTEMENDUES = "9";
	// 系统抽奖得小忧券
	public static final String SYSTEMPRIZE = "15";
	
	/**
	 * MDESC, MADV and MNAME reuse the values of SYSTEMMENUDISCOUNT, SYSTEMENDUES and
	 * SYSTEMPAYDISCOUNT.
	 */
	public static final String MDESC = "6";
	public static final String MADV = "9";
	public static final String MNAME = "4";
	// 店铺电话
	public static final String TEL = "5";
	// 店铺地址
	public static final String ADDRESS = "7";
	// 站内信
	public static final String INTENT = "8";
	// 会员信息
	public static final String VIPINFO = "10";
	// 联系人信息
	public static final String USERINFO = "11";
	//优惠券
	public static final String COUPON = "0";
	/**
	 * Unlike its neighbours, this holds display text rather than a numeric code.
	 */
	public static final String DAV = "活动";
	//图片
	public static final String IMAGEPBM = "34";
	//积分
		public static final String INTEGRAL = "2";
	

	/*******************************************************************
	 **************************** 商家界面变量*************************
	 **********************************************************************/
	// 会员卡交易
	public static final int VIP = 2;
	// 正常折扣
	public static final int DISCOUNT = 1;
	// 士豪VIP
	public static final int HKDISCOUNT = 3;
	// 获取支付优惠变量
	public static final int PAYDISCOUNT = 4;
	// 获取独享独特变量
	public static final int SPECIALDISCOUNT = 5;
	// 获取开业变量
	public static final int MENUDISCOUNT = 6;
	// 招聘
	public static final int MERCHANT = 7;
	// 启动
	public static final int STARTUSE = 8;
	// 结束
	public static final int ENDUES = 9;

	/**********************************************************************
	 ***************** 系统信息变量****************************************
	 **********************************************************************/

	public static final String VIPCARD = "1";
	/********** 微信版查询条件 **********/
	// 推荐会员
	public static final String RECOMMENDVIP = "1";
	// 赠送会员
	public static final String PRESENTVIP = "2";
	// 推荐会员折扣
	public static final String VIPCODE = "3";
	// 分享优惠
	public static final String SHAREVIP = "3";
	// 推荐海报
	public static final String RECOMMENDPOSTER = "4";
	// 推荐杂志
	public static final String RECOMMENDMAGEZINE = "5";
	// 推荐点餐
	public static final String RECOMMENDBUY = "6";
	// 送小忧券
	public static final String PRESENTBUY = "7";
	// 送小忧奖券
	public static final String PRESENTPRIZE = "8";
	// 使用会员
	public static final String ACTIVATEVIP = "9";
	// 会员信息
	public static final String SAVEUPLOADVIPTYPE = "SaveUserUploadVip";
	/**
	 * Operation names, unlike the numeric codes around them.
	 */
	public static final String UPDATEUPLOADVIPTYPE = "UpdateUserUploadVip";
	//使用会员信息
	public static final String APPLYSTATS = "12";
	/**
	 * Codes 100 to 104 form a range above the system codes, which stop at 15.
	 */
	public static final String  MERCHANTNUIO= "101";
	//奖品列表
	public static final String  LOTTERY= "102";
	//一。二。三期
	public static final String  MAGAZINE= "103";
	//积分兑换
	public static final String  INTEGRALEXCHANGE= "104";
	//商家数据库的数据
	public static final String  MERCHANTOUTLET= "100";
	/*******************************************************************
	 * ****************************** 分享用到变量*************************
	 * ***********************************************************************
	 * 分享方式 0 应用内 1 发短信 2 发微博 3 微信
	 */
	public static final int VWAYID = 0;
	public static final int VWAYPHONE = 1;
	public static final int VWAYWEIBO = 2;
	public static final int VWAYWEIXIN = 3;
	/*******************************************************************
	 ************************** 系统用的变量***************************
	 **********************************************************************/
	//商圈
	public static String listenString = null;
	/**
	 * Starts as an empty string, while listenString starts as null, so each needs its own check.
	 */
	public static String securitycode = "";
	//wb
	public static boolean weibologin = false;
	//判断是否登录
	public static boolean splashlogin = false;
	//登录类型
    public static int logintype = 1;
    /**
     * isqqlogin starts true, while the other login flags start false.
     */
    public static boolean isqqlogin=true;
    public static boolean isKeyDown = false;
	// 刷新会员折扣
	public static boolean paydisCountDelBoolean = false;
	// 刷新会员信息
	public static boolean vipConsumeBoolean = false;
	// 更新会员删除最新
	public static Button payDiscountDelButton = null;

	/**
	 * A prefix ending in an underscore; a full image address is built by appending to it.
	 */
	public static final String VIPINDUSTRY = "http://images.example/image/config/vip_";
	
	/**
	 * Static view references keep the view, and through it its context, reachable until they are
	 * set back to null.
	 */
	public static ImageButton isLocalVipButton = null;
	
	public static Button phoneaddfrendisButton =null;
	
	public static Button favroitesDelButton =null;
	
	// 刷新优惠收藏夹
	public static boolean favoriteslistDelButton = false;
	/**
	 * Differs from favroitesDelButton above only in case and type: this one is a boolean flag,
	 * that one a Button.
	 */
	public static boolean FavroitesDelButton = false;
	//删除优惠
	public static boolean FavroitesdisDelButton=false;
	//删除奖品
	public static boolean prizelistDelButton = false;
	//更新会员
	public static boolean refreshmyvip = false;
	//收藏
	public static Button favroitesDelButton_1 =null;
	//登陆刷新
	public static boolean isLoadfavorites = false;
	//登陆了更新主页
	public static boolean updatamain = false;
	// sina微博变量
	public static Oauth2AccessToken accessToken;
	// 手机窗口高度
	public static int windowHeight;
	// 手机窗口宽度
	public static int windowWidth;
	// 商户端新下优惠
	public static String newsum = "";
	public static String newvid="";
	public static String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * mAccessToken and mOpenId start as empty strings, not null, so an emptiness check rather than
	 * a null check tells whether they were set.
	 */
	public static String mAccessToken = "";
	public static String mOpenId = "";
	public static String weibotype = "";
	//退出后关闭通信操作
	public static boolean ishave = false;
	// vip分享成功
    public static boolean VipSucessButton=false;
    //商户信息刷新标示
    public static boolean MerchantRefresh =false;
	// 判断是否登陆
	public static boolean isLogin = false;
	public static boolean isDeliverPrize = false;
	// 该商家是否要分享给商家
	public static boolean isShare = false;
	// 是否从预约界面登陆
	public static Boolean isResLogin = false;
	//是否从登陆界面退出
	public static Boolean isloginOff = false;
	
	/**
	 * Holds a Class object, not an instance; it defaults to MainPageTabActivity and can be
	 * reassigned at runtime.
	 */
	public static Class<?> isClass = MainPageTabActivity.class;

	/**
	 * HashMap is not synchronized, so threads writing it at the same time must coordinate.
	 */
	public static HashMap<String, String> httphandlemap = new HashMap<String, String>();

	/**
	 * The only instance field: each DWConstantVariable object has its own, it is package-private,
	 * and it starts as null.
	 */
	ImageButton deleteButton;
}
