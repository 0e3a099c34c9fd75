// Stand-in for the Tencent open API (sign-in service): the open id of a signed-in QQ account.
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
