/*
 * Holds a user profile as a JAXB bean rooted at the user element: identity and contact details,
 * personal data, and counters such as points, medals and manors. It performs no validation or
 * conversion, so every field, including the numeric ones, can be null and is then omitted from the
 * marshalled XML.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="user")
public class User {
	private Integer uid;
	private String username;
	/**
	 * personMail and personMobile sit beside mail and mobile as independent fields; setting one
	 * never copies into or clears the other.
	 */
	private String personMail;
	private String name;
	private String personMobile;
	private String mail;
	private String mobile;
	/**
	 * sex is an unconstrained Integer, so its allowed codes are fixed only by the code that writes
	 * it.
	 */
	private Integer sex;
	private Date birthday;
	private String city;
	private String address;
	private String home;
	/**
	 * Although described as an index, astro is a String, so it travels as text such as "5" and is
	 * never range-checked.
	 */
	private String astro; //星座，0-11的序号
	private String introduction;
	/**
	 * The counters are boxed Integers, so arithmetic on an unset one throws NullPointerException
	 * when unboxed.
	 */
	private Integer levelPoint; //积分
	private Integer medal; //勋章数
	private Integer manor; //领地数
	/**
	 * imageString is a plain String and is stored and returned without any decoding.
	 */
	private String imageString; //头像
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPersonMail() {
		return personMail;
	}
	public void setPersonMail(String personMail) {
		this.personMail = personMail;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPersonMobile() {
		return personMobile;
	}
	public void setPersonMobile(String personMobile) {
		this.personMobile = personMobile;
	}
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
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getHome() {
		return home;
	}
	public void setHome(String home) {
		this.home = home;
	}
	public String getAstro() {
		return astro;
	}
	public void setAstro(String astro) {
		this.astro = astro;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public Integer getLevelPoint() {
		return levelPoint;
	}
	public void setLevelPoint(Integer levelPoint) {
		this.levelPoint = levelPoint;
	}
	public Integer getMedal() {
		return medal;
	}
	public void setMedal(Integer medal) {
		this.medal = medal;
	}
	public Integer getManor() {
		return manor;
	}
	public void setManor(Integer manor) {
		this.manor = manor;
	}
	public String getImageString() {
		return imageString;
	}
	public void setImageString(String imageString) {
		this.imageString = imageString;
	}
}
