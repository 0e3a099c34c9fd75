/*
 * Holds one bound microblog account as three string properties with plain getters and setters.
 */
package com.cyraria.andriod.model;

/**
 * 当前用户绑定的微博：key为访问令牌，pwd为openid，type为微博类型
 */
public class DwWeibo {
	private String key;
	private String pwd;
	private String type;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
