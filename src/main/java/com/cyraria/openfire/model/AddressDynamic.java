package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Per place and user activity record bound to the addressDynamic element.
 */
@XmlRootElement(name="addressDynamic")
public class AddressDynamic {
private Integer adid;
private Integer aid;
private Integer uid;
/**
 * Primitive counts default to 0 when never set, unlike the Integer ids, which default to null.
 */
private int checkInAmount;
private int commentAmount;
/**
 * recName, recTime and recStatus are record fields shared by most model classes in this package.
 */
private String recName;
private Date recTime;
private String recStatus;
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
 * @return the aid
 */
public Integer getAid() {
	return aid;
}
/**
 * @param aid the aid to set
 */
public void setAid(Integer aid) {
	this.aid = aid;
}

/**
 * @return the checkInAmount
 */
public int getCheckInAmount() {
	return checkInAmount;
}
/**
 * @param checkInAmount the checkInAmount to set
 */
public void setCheckInAmount(int checkInAmount) {
	this.checkInAmount = checkInAmount;
}
/**
 * @return the commentAmount
 */
public int getCommentAmount() {
	return commentAmount;
}
/**
 * @param commentAmount the commentAmount to set
 */
public void setCommentAmount(int commentAmount) {
	this.commentAmount = commentAmount;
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
/**
 * @return the adid
 */
public Integer getAdid() {
	return adid;
}
/**
 * @param adid the adid to set
 */
public void setAdid(Integer adid) {
	this.adid = adid;
}
	
}
