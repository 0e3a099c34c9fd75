package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Discount key record; pid links it to a discount entry.
 */
@XmlRootElement(name="disCountKey")
public class DisCountKey {
   private Integer kid;
   private Integer pid; // 优惠信息id
   /**
    * The accessors keep the field's spelling keyAcount, so property names built from tags must
    * match it.
    */
   private String keyAcount;
   /**
    * keyPassword is held as plain text in this bean and returned by its getter.
    */
   private String keyPassword;
   private String recName;
   private Date recTime;
   private String recStatus;
   
	/**
	 * @return the kid
	 */
	public Integer getKid() {
		return kid;
	}
	/**
	 * @param kid the kid to set
	 */
	public void setKid(Integer kid) {
		this.kid = kid;
	}
	/**
	 * @return the pid
	 */
	public Integer getPid() {
		return pid;
	}
	/**
	 * @param pid the pid to set
	 */
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	/**
	 * @return the keyAcount
	 */
	public String getKeyAcount() {
		return keyAcount;
	}
	/**
	 * @param keyAcount the keyAcount to set
	 */
	public void setKeyAcount(String keyAcount) {
		this.keyAcount = keyAcount;
	}
	/**
	 * @return the keyPassword
	 */
	public String getKeyPassword() {
		return keyPassword;
	}
	/**
	 * @param keyPassword the keyPassword to set
	 */
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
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
