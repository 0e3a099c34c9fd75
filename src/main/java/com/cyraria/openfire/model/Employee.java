package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Employee link between an mcid and a user, with an Integer right value.
 */
@XmlRootElement(name="employee")
public class Employee {
	private Integer mcid;
	private Integer uid;
	/**
	 * The field name right is kept as is; its accessors are getRight and setRight.
	 */
	private Integer right;
	private String recName;
	private Date recTime;
	private String recStatus;
	/**
	 * @return the mcid
	 */
	public Integer getMcid() {
		return mcid;
	}
	/**
	 * @param mcid the mcid to set
	 */
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	/**
	 * @return the uid
	 */
	public Integer getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	/**
	 * @return the right
	 */
	public Integer getRight() {
		return right;
	}
	/**
	 * @param right the right to set
	 */
	public void setRight(Integer right) {
		this.right = right;
	}
	/**
	 * @return the recName
	 */
	public String getRecName() {
		return recName;
	}
	/**
	 * @param recName the recName to set
	 */
	public void setRecName(String recName) {
		this.recName = recName;
	}
	/**
	 * @return the recTime
	 */
	public Date getRecTime() {
		return recTime;
	}
	/**
	 * @param recTime the recTime to set
	 */
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	/**
	 * @return the recStatus
	 */
	public String getRecStatus() {
		return recStatus;
	}
	/**
	 * @param recStatus the recStatus to set
	 */
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}

}
