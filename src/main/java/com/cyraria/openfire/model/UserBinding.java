/*
 * Bean bound by JAXB to the userBinding element, holding a mail address, a mobile number and a
 * code as plain strings with no format checks.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userBinding")
public class UserBinding {
	private String mail;
	private String mobile;
	private String code;
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
