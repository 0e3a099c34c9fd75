/*
 * Holds one provider's OAuth credentials and request-token, authorize and access-token endpoints
 * in an eagerly created singleton. Each init method overwrites every credential and URL field at
 * once, so after initQqData, initSohuData or initWangyiData only that provider's values remain.
 * curWeibo is set separately, and no init call changes it.
 */
package com.cyraria.andriod.util;

/**
 * 第三方微博认证配置
 */
public class ConfigUtil {

	private static ConfigUtil instance = new ConfigUtil();

	// 当前微博：sina、qq、sohu、wangyi
	private String curWeibo;
	private String consumerKey;
	private String consumerSecret;
	private String requestTokenUrl;
	private String authorizeUrl;
	private String accessTokenUrl;
	private String callBackUrl;

	private ConfigUtil() {
	}

	public static ConfigUtil getInstance() {
		return instance;
	}

	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}

	// 腾讯微博
	public void initQqData() {
		// The QQ key is copied from DWConstantVariable.mAppid at call time, so a later change to
		// it needs another initQqData.
		consumerKey = DWConstantVariable.mAppid;
		consumerSecret = "YOUR_QQ_APP_SECRET";
		requestTokenUrl = "https://open.t.qq.com/cgi-bin/request_token";
		authorizeUrl = "https://open.t.qq.com/cgi-bin/authorize";
		accessTokenUrl = "https://open.t.qq.com/cgi-bin/access_token";
		callBackUrl = "null";
	}

	// 搜狐微博
	public void initSohuData() {
		consumerKey = "YOUR_SOHU_APP_KEY";
		consumerSecret = "YOUR_SOHU_APP_SECRET";
		requestTokenUrl = "http://api.t.sohu.com/oauth/request_token";
		authorizeUrl = "http://api.t.sohu.com/oauth/authorize";
		accessTokenUrl = "http://api.t.sohu.com/oauth/access_token";
		callBackUrl = "null";
	}

	// 网易微博
	public void initWangyiData() {
		consumerKey = "YOUR_WANGYI_APP_KEY";
		consumerSecret = "YOUR_WANGYI_APP_SECRET";
		requestTokenUrl = "http://api.t.163.com/oauth/request_token";
		authorizeUrl = "http://api.t.163.com/oauth/authenticate";
		accessTokenUrl = "http://api.t.163.com/oauth/access_token";
		callBackUrl = "null";
	}
}
