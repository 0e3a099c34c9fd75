/*
 * Receives the outcome of a share, one call per reported result.
 */
package com.weixin.api;

/**
 * 微信分享结果回调
 */
public interface WXcallBackInterface {

	public void onWXShareSuccess();

	public void onWXShareFaild();
}
