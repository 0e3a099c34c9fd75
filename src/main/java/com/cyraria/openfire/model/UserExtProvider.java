/*
 * Links a user id to a provider id with an external account, a password and a sync flag, as a JAXB
 * bean rooted at the userExtProvider element.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userExtProvider")
public class UserExtProvider {
	private Integer uid;
	private Integer pid;
	private String account;
	private String password;
	/**
	 * issyn is an Integer flag, so null and values other than 0 or 1 are stored without complaint.
	 */
	private Integer issyn; //是否同步
	private String desc;
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public Integer getIssyn() {
		return issyn;
	}
	public void setIssyn(Integer issyn) {
		this.issyn = issyn;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
