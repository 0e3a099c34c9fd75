/*
 * Shared helpers for the client: logging, lenient conversion of possibly null or malformed values
 * into strings and numbers, date parsing and HH:mm:ss arithmetic, validators, display formatting
 * and Smack setup. Conversions never throw: bad input becomes "", 0, 0.0 or null, and getDate is
 * the one parser behind every date helper. systemInit registers one IQ provider per reply
 * namespace and must run before those replies arrive. searchHandle looks up an outgoing packet's
 * namespace in DWConstantVariable.httphandlemap, which initHandleHashmap empties.
 */
package com.cyraria.andriod.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.DBHelper;
import com.cyraria.andriod.xmpp.provider.*;
import com.cyraria.openfire.model.MerchantDiscount;
import com.cyraria.openfire.model.ModelUtil;
import com.cyraria.openfire.model.User;
import com.cyraria.openfire.model.UserDiscount;
import com.cyraria.openfire.model.UserStats;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统工具类：日志、空值转换、日期、网络、Smack解析器注册等
 */
public final class SystemUtil {

	// 日期（yyyy-MM-dd），按字符串排序即按时间排序
	public static final SimpleDateFormat date_formate5 = new SimpleDateFormat("yyyy-MM-dd");
	// 日期（yyyyMMdd），用作当天的键和FTP目录名
	public static final SimpleDateFormat date_formate7 = new SimpleDateFormat("yyyyMMdd");

	public static final Random random = new Random();

	/**
	 * The longest pattern must come first: SimpleDateFormat.parse stops once its pattern is
	 * satisfied and ignores trailing text, so trying "yyyy-MM-dd" first would accept a full
	 * timestamp and drop its time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private SystemUtil() {
	}

	/*************************** 日志 ***************************/

	public static void Log(Throwable e) {
		if (e != null) {
			android.util.Log.e(e.getClass().getSimpleName(), String.valueOf(e.getMessage()), e);
		}
	}

	public static void Log(String tag, String msg, String level) {
		tag = isStrNull(tag);
		msg = isStrNull(msg);
		// A null or unrecognized level logs at debug.
		if ("e".equals(level)) {
			android.util.Log.e(tag, msg);
		} else if ("w".equals(level)) {
			android.util.Log.w(tag, msg);
		} else if ("i".equals(level)) {
			android.util.Log.i(tag, msg);
		} else if ("v".equals(level)) {
			android.util.Log.v(tag, msg);
		} else {
			android.util.Log.d(tag, msg);
		}
	}

	/*************************** 空值转换 ***************************/

	public static String isStrNull(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String isStringNull(Object o) {
		return isStrNull(o);
	}

	public static String convertString(Object o) {
		return isStrNull(o);
	}

	public static int isIntNull(String s) {
		try {
			// Input is trimmed first, so " 42 " gives 42; null, blank, decimals like "4.5" and
			// values beyond int range all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static Integer convertInt(String s) {
		return isIntNull(s);
	}

	public static String getInteger(Integer i) {
		return i == null ? "0" : i.toString();
	}

	public static String isDoubleNull(Object o) {
		try {
			// Returns the trimmed original text rather than a reformatted number, so " 3.50 "
			// gives "3.50"; a null or unparseable value gives "0".
			Double.parseDouble(o.toString().trim());
			return o.toString().trim();
		} catch (Exception e) {
			return "0";
		}
	}

	public static Double isDoubleNull(double d) {
		return d;
	}

	public static double isDouble(Object o) {
		try {
			return Double.valueOf(o.toString().trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	public static Double isDNull(String s) {
		return isDouble(s);
	}

	public static Integer isIntDouble(String s) {
		// Casting truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
		return (int) isDouble(s);
	}

	public static String isTypeNull(Object vtype) {
		// A usable value comes back as its own untrimmed toString; blank text or "null" gives "".
		return isNullJudge(vtype) ? vtype.toString() : "";
	}

	/*************************** 判断 ***************************/

	// 值可用（非null、非空白、非"null"）时返回true
	public static boolean isNullJudge(Object o) {
		return o != null && !"".equals(o.toString().trim()) && !"null".equals(o.toString().trim());
	}

	// 经纬度和名称都有效时返回true
	public static boolean isAddNull(Object lat, Object lng, Object name) {
		// A zero or unparseable coordinate counts as missing, so a point exactly on the equator or
		// prime meridian is rejected.
		return isNullJudge(name) && isDouble(lat) != 0 && isDouble(lng) != 0;
	}

	// 若不为3g,wifi网络返回false
	public static boolean isHaveNet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Any connected active network counts, whatever its type; a missing ConnectivityManager or
		// no active network gives false.
		return info != null && info.isConnected();
	}

	// 当前登录的是否为设备（游客）账号
	public static boolean isDevicedLogin(Context c) {
		String username = new CurrentUserDBHelper(c, "currentUserDBHelper", null, DWConstants.SQLite_VERSION)
				.getCurrentUserName();
		if (!isNullJudge(username)) {
			return true;
		}
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			return username.equals(tm.getDeviceId());
		} catch (Exception e) {
			Log(e);
			return false;
		}
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
	}

	public static boolean isCellphone(String s) {
		// String.matches requires the whole string to match, so this accepts exactly 11 digits
		// starting with 1, with no spaces or separators.
		return s != null && s.matches("1[0-9]{10}");
	}

	public static boolean isMobileNO(String s) {
		if (s == null) {
			return false;
		}
		// Stricter than isCellphone: the number must start with 13, 15 or 18, the third digit is
		// limited for the 15 and 18 prefixes, and it is still 11 digits in all.
		Matcher m = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$").matcher(s);
		return m.matches();
	}

	/*************************** 日期 ***************************/

	// 依次按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd、Date.toString() 的格式解析，失败返回null
	public static Date getDate(String s) {
		// Null, blank and "null" return null before any pattern is tried.
		if (!isNullJudge(s)) {
			return null;
		}
		for (String p : DATE_PATTERNS) {
			try {
				return new SimpleDateFormat(p).parse(s.trim());
			} catch (Exception e) {
			}
		}
		try {
			// The last attempt reads the text Date.toString produces; Locale.US lets English day
			// and month names parse whatever the device locale.
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static Date getVipDate(String s) {
		return getDate(s);
	}

	public static Date getmerchantDate(String s) {
		return getDate(s);
	}

	public static Date getStringDate(String s) {
		Date d = getDate(s);
		// An unparseable string yields the current time, not null, so callers cannot tell bad
		// input from now.
		return d == null ? new Date() : d;
	}

	public static Date ConverToDate(String s) {
		return getStringDate(s);
	}

	public static String getDateString(Date d) {
		return ModelUtil.getDateString(d);
	}

	public static String getDateString(String s) {
		Date d = getDate(s);
		// An unparseable string is returned as given, and null as "".
		return d == null ? isStrNull(s) : getDateString(d);
	}

	public static String getVipDateString(Date d) {
		return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	public static String getDateStringStr(Date d) {
		return getVipDateString(d);
	}

	public static String getDateStrTime(Date d) {
		return d == null ? "" : new SimpleDateFormat("HH:mm:ss").format(d);
	}

	public static String isDateNull(Date d) {
		return getDateString(d);
	}

	public static String getUserBirthday(User u) {
		return u == null ? "" : getVipDateString(u.getBirthday());
	}

	// n秒前 / n分钟前 / n小时前 / n天前，超过一个月显示日期
	public static String dateToDateTime(Date d, Context c) {
		if (d == null) {
			return "";
		}
		long sec = (System.currentTimeMillis() - d.getTime()) / 1000;
		long n;
		int unit;
		// A time in the future (negative elapsed) or at least 30 days back is shown as a plain
		// yyyy-MM-dd date.
		if (sec < 0 || sec >= 30L * 24 * 3600) {
			return getVipDateString(d);
		} else if (sec < 60) {
			n = sec;
			unit = R.string.tweet_created_at_beautify_sec;
		} else if (sec < 3600) {
			n = sec / 60;
			unit = R.string.tweet_created_at_beautify_min;
		} else if (sec < 24 * 3600) {
			// Integer division drops the remainder: 7265 seconds gives n = 2 with the hour unit.
			n = sec / 3600;
			unit = R.string.tweet_created_at_beautify_hour;
		} else {
			n = sec / (24 * 3600);
			unit = R.string.tweet_created_at_beautify_day;
		}
		// The text is assembled from four string resources around n, so wording and word order
		// come only from those resources.
		return c.getString(R.string.tweet_created_at_beautify_prefix) + n + c.getString(unit)
				+ c.getString(R.string.tweet_created_at_beautify_suffix);
	}

	// 生效和过期时间都有时显示过期日期，否则显示无期限
	public static String getExpirationTime(MerchantDiscount d, Context c) {
		// An expiration date alone is not enough; without an effective date the no-end-time text
		// is shown.
		if (d.getEffectiveDate() != null && d.getExpirationDate() != null) {
			return getVipDateString(d.getExpirationDate());
		}
		return c.getString(R.string.no_end_time);
	}

	public static String getExpirationTime(UserDiscount d, Context c) {
		if (d.getEffectiveDate() != null && d.getExpirationDate() != null) {
			return getVipDateString(d.getExpirationDate());
		}
		return c.getString(R.string.no_end_time);
	}

	// 从激活时间到现在经过的整天数
	public static long getQuot1(String now, String activationTime) {
		Date n = getDate(now);
		Date a = getDate(activationTime);
		if (n == null || a == null) {
			return 0;
		}
		// Integer division truncates toward zero: 36 hours gives 1, and a now 36 hours before the
		// other time gives -1; either string failing to parse gives 0.
		return (n.getTime() - a.getTime()) / (24L * 3600 * 1000);
	}

	// 超过截止时间的整天数，截止时间无法解析（如无期限）时为0
	public static long getQuot3(String now, String endTime) {
		return getQuot1(now, endTime);
	}

	private static int toSeconds(String hhmmss) {
		String[] t = hhmmss.trim().split(":");
		// Needs at least three colon-separated numeric parts; "12:30" throws, which the callers
		// catch and turn into "00:00:00".
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	private static String toHHmmss(int s) {
		if (s < 0) {
			s = 0;
		}
		// Negative values clamp to zero and hours are not wrapped at 24: 3725 gives "01:02:05" and
		// 90000 gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	// 从激活时刻到现在经过的时间 HH:mm:ss（跨零点时加24小时）
	public static String addtiem1(String now, String activationTime) {
		try {
			int s = toSeconds(now) - toSeconds(activationTime);
			// Example: now "00:00:10" and activation "23:59:50" give -86380 seconds; adding 86400
			// gives 20, shown as "00:00:20".
			return toHHmmss(s < 0 ? s + 24 * 3600 : s);
		} catch (Exception e) {
			Log(e);
			return "00:00:00";
		}
	}

	// 倒计时减一秒
	public static String addtiem(String remaining) {
		return addtiem(remaining, "00:00:01");
	}

	// 倒计时减去经过的时间，最小为00:00:00
	public static String addtiem(String remaining, String elapsed) {
		try {
			// Subtracting more than remains clamps at "00:00:00" through toHHmmss; for example
			// "00:00:05" minus "00:00:09".
			return toHHmmss(toSeconds(remaining) - toSeconds(elapsed));
		} catch (Exception e) {
			Log(e);
			return "00:00:00";
		}
	}

	/*************************** 字符串、数字、距离 ***************************/

	// 例如 name 变为 setName
	public static String getMethodName(String prefix, String field) {
		return prefix + Character.toUpperCase(field.charAt(0)) + field.substring(1);
	}

	// A relative path gets the card picture host, the key MerchantVipDBHelper and MyVipDBHelper
	// store a card's picture under; other input is as DBHelper.getImageSrc gives it.
	public static String getImageSrc(String src) {
		String url = DBHelper.getImageSrc(src);
		return url.equals(src) || "".equals(url) ? url : "http://cards.example/image" + src;
	}

	public static String getDistance(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		// 999 gives "999米" and 1234 gives "1.2公里"; Locale.US keeps the decimal separator a dot.
		return String.format(Locale.US, "%.1f", meters / 1000.0) + "公里";
	}

	// 两点间距离（米），经度在前
	public static double getDistanceOfTwoPoints(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Haversine great-circle distance on a sphere of radius 6378137 meters, the WGS 84
		// equatorial radius; swapping the longitude and latitude arguments silently gives a wrong
		// distance.
		return s * 6378137;
	}

	// 服务器文本转为显示文本：<br>换行，还原转义字符
	public static String isReplace(String s) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<"; the "\\n"
		// replacement matches the two characters backslash and n, not a newline.
		return isStrNull(s).replaceAll("(?i)<br\\s*/?>", "\n").replace("\\n", "\n").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	// 按地点名称选择图标
	public static int getAddressType(String name, Context c) {
		String n = isStrNull(name);
		// Checks run in order and the first match wins, so a name with both a dining and a shop
		// keyword gets the dining icon; "." does not match line breaks, so a name spanning lines
		// skips these regex checks.
		if (n.matches(".*(餐|饭|食).*")) {
			return R.drawable.address_dining;
		} else if (n.matches(".*(小区|家|苑).*")) {
			return R.drawable.address_house;
		} else if (n.matches(".*(大厦|公司|写字楼).*")) {
			return R.drawable.address_office;
		} else if (n.contains("公园")) {
			return R.drawable.address_park;
		} else if (n.matches(".*(影|KTV|吧).*")) {
			return R.drawable.address_play;
		} else if (n.matches(".*(学校|大学).*")) {
			return R.drawable.address_school;
		} else if (n.matches(".*(商场|店|超市).*")) {
			return R.drawable.address_shop;
		}
		return R.drawable.address_other;
	}

	public static byte[] base64Decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	public static String base64Encode(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	public static UserStats getUserStats(int uid, int objectId, int type, String count) {
		UserStats stats = new UserStats();
		stats.setUid(uid);
		stats.setOid(objectId);
		stats.setType(type);
		stats.setCount(count);
		return stats;
	}

	public static ProgressDialog isDialog(Activity a) {
		// The dialog is already showing when returned and can be cancelled with the back key; the
		// caller must dismiss it.
		ProgressDialog dialog = new ProgressDialog(a);
		dialog.setMessage(a.getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	/*************************** 通信初始化 ***************************/

	private static void addIQProvider(IQProvider provider, String... namespaces) {
		for (String ns : namespaces) {
			// Each namespace is registered under the element name "query" with the same provider
			// instance; a later registration for the same element and namespace replaces the
			// earlier one.
			ProviderManager.getInstance().addIQProvider("query", ns, provider);
		}
	}

	// 注册所有IQ解析器，回复与请求同一命名空间
	public static void systemInit() {
		// Must run before replies in these namespaces arrive, because Smack picks the provider by
		// child element name and namespace as it parses each incoming IQ.
		addIQProvider(new AddressDynamicIQProvider(), "dw:address:dynamic:info");
		addIQProvider(new CacheIQProvider(), "dw:cache:date");
		addIQProvider(new CommonIQProvider(), "dw:user:ask:vip");
		addIQProvider(new DrawPrizeIQProvider(), "dw:user:draw:prize");
		addIQProvider(new FriendRecommendIQProvider(), "dw:user:recommend");
		addIQProvider(new HongKongListIQProvider(), "dw:merchant:hk:discount");
		addIQProvider(new HotMerchantVipCollcontionIQProvider(), "dw:vip:category");
		addIQProvider(new HotMerchantVipIQProvider(), "dw:merchant:hot:vip");
		addIQProvider(new MagezineIQProvider(), "dw:merchant:magazine");
		addIQProvider(new MedalListIQProvider(), "dw:system:medal");
		addIQProvider(new MerchantCategoryListIQProvider(), "dw:merchant:category");
		addIQProvider(new MerchantCreditsListIQProvider(), "dw:union:relation");
		addIQProvider(new MerchantDiscountListIQProvider(), "dw:merchant:discount", "dw:merchant:hot:discount");
		addIQProvider(new MerchantListIQProvider(), "dw:merchant", "dw:merchant:details");
		addIQProvider(new MerchantLotteryListIQProvider(), "dw:user:prized");
		addIQProvider(new MerchantOutletIQProvider(), "dw:merchant:all:branch");
		addIQProvider(new MerchantPayDiscountIQProvider(), "dw:merchant:pay:discount", "dw:merchant:pay:discount:details");
		addIQProvider(new MerchantPrizeIQProvider(), "dw:merchant:prize");
		addIQProvider(new MerchantPromotionIQProvider(), "dw:merchant:promotion");
		addIQProvider(new MerchantUnionListIQProvider(), "dw:vip:union:relation");
		addIQProvider(new MerchantVipListIQProvider(), "dw:merchant:vip");
		addIQProvider(new MyVipListIQProvider(), "dw:user:vip", "dw:user:vip:query:only");
		addIQProvider(new NearbyNoticeIQProvider(), "dw:address:nearby:notice");
		addIQProvider(new NewsListIQProvider(), "dw:user:news");
		addIQProvider(new PhoneBookListIQProvider(), "dw:user:contact");
		addIQProvider(new ProviderIQProvider(), "dw:system:ext:provider");
		// 签到、喊话、消费的回复带奖励积分
		addIQProvider(new ShateIQProvider(), "dw:user:share", "dw:user:checkin", "dw:user:shout", "dw:user:consume");
		addIQProvider(new SpecialDiscountListIQProvider(), "dw:special:discount", "dw:merchant:special:details");
		addIQProvider(new StatisticsIQProvider(), "dw:system:stats:operate");
		addIQProvider(new SystemStatusOperateIQProvider(), "dw:user:stats", "dw:user:ext:auth", "dw:user:ext:invite",
				"dw:user:vip:card:deliver", "dw:push:prise:message", "dw:user:discount", "dw:user:merchant:discount");
		addIQProvider(new UppayIQProvider(), "dw:purchase");
		addIQProvider(new UserBindingIQProvider(), "dw:user:binding", "dw:user:binding:confirm", "dw:user:binding:cancel");
		addIQProvider(new UserCheckinsIQProvider(), "dw:user:notice");
		addIQProvider(new UserDiscountListIQProvider(), "dw:merchant:discount:details");
		addIQProvider(new UserExtFriendsListIQProvider(), "dw:user:ext:friends");
		addIQProvider(new UserExtProviderIQProvider(), "dw:user:ext:provider");
		addIQProvider(new UserFriendsListIQProvider(), "dw:user:friends:search");
		addIQProvider(new UserManorListIQProvider(), "dw:user:manor");
		addIQProvider(new UserMedalListIQProvider(), "dw:user:medal");
		addIQProvider(new UserPayDiscountIQProvider(), "dw:user:pay:discount", "dw:user:pay:discount:details",
				"dw:user:delete:operate");
		addIQProvider(new UserPrizeListIQProvider(), "dw:user:prize");
		addIQProvider(new UserProfileIQProvider(), "dw:user:profile");
		addIQProvider(new UserRosterListIQProvider(), "dw:iq:roster");
		addIQProvider(new UserSearchListIQProvider(), "dw:user:search");
		addIQProvider(new UserUploadVipListIQProvider(), "dw:user:upload:vip");
		addIQProvider(new VersionIQProvider(), "dw:system:version");
		addIQProvider(new VipBingListIQProvider(), "dw:user:bind:vip");
		addIQProvider(new VipInfoIQProvider(), "dw:vip:info");
		addIQProvider(new VisitorIQProvider(), "dw:address:notice", "dw:address:visitor");
		// vCard replies use the element name vCard, not query, so they are registered directly
		// instead of through addIQProvider.
		ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardIQProvider());
	}

	// 命名空间对应的HTTP处理名；服务器未给出任何处理名，所有请求走XMPP
	public static void initHandleHashmap() {
		// After clearing, searchHandle returns "" for every packet until entries are put back into
		// the map.
		DWConstantVariable.httphandlemap.clear();
	}

	// 返回报文命名空间对应的HTTP处理名，没有时返回""（走XMPP）
	public static String searchHandle(String packetXml) {
		for (Map.Entry<String, String> entry : DWConstantVariable.httphandlemap.entrySet()) {
			// The match includes the closing quote, so a key "dw:merchant" does not match a packet
			// that declares xmlns="dw:merchant:details". A namespace written with single quotes
			// never matches, and when several keys match, map iteration order decides.
			if (isStrNull(packetXml).contains("xmlns=\"" + entry.getKey() + "\"")) {
				return entry.getValue();
			}
		}
		return "";
	}
}
