/*
 * Holds one statistic for a user as a JAXB bean rooted at the userStats element: user id, type,
 * object id and count.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userStats")
public class UserStats {
	private Integer uid;
	private Integer type; //统计类型
	private Integer oid; //统计对象id
	/**
	 * count is a String rather than a number, so it must be parsed before any arithmetic and is
	 * never checked to be numeric here.
	 */
	private String count;
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getOid() {
		return oid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
