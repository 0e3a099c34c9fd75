/*
 * Collects server endpoints, ports and app-wide switches in one final holder; callers complete the
 * URL prefixes with the parameters named in each comment.
 */
package com.cyraria.andriod.util;

/**
 * 服务器地址、端口等常量
 */
public final class DWConstants {
	// 数据库版本
	public static final Integer SQLite_VERSION = 1;
	// XMPP端口
	public static final int CYRARIA_PORT = 5222;
	// HTTP方式发送IQ的地址，后接处理名和?QUERY=
	public static final String HTTPCONNECTION_URL_ = "http://dwserver.example/";
	// 会员卡支付下单
	public static final String PAA_SERVER_URL_ = "http://dwserver.example/pay?";
	// 购买下单
	public static final String BUY_SERVER_URL_ = "http://dwserver.example/buy?";
	// 手机注册验证码，后接手机号
	public static final String PHONE_REGISTER = "http://dwserver.example/phoneRegister?phone=";
	public static final String PHONE_REGISTER_TYPE = "android";
	// 新版本下载
	public static final String UPDATE_VERSIONURL = "http://update-host.example/download/";
	// 应用市场评分
	public static final String ANDROID_SC = "market://details?id=com.cyraria.andriod.activity";
	// 微信分享页面，后接upid
	public static final String WEIXIN_DISCOUNT = "http://dwserver.example/weixin/discount?upid=";
	public static final String WEIXIN_VIP = "http://dwserver.example/weixin/vip?upid=";
	// 网页分享页面，后接base64参数
	public static final String SHARE_MERCHANT = "http://dwserver.example/share/merchant?p=";
	public static final String SHARE_VIP = "http://dwserver.example/share/vip?p=";
	// 是否允许打开外部网页链接
	public static boolean httpSwitch = true;
	// 注销时是否停止消息服务
	public static boolean pushSwitch = true;
}
