/*
 * Plain bean linking a noticeId and that notice's creation time to a uid and a pid, with an nshid
 * and rec fields. JAXB binds it under noticeSyncHistory, and it has no hand-written XML output.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="noticeSyncHistory")
public class NoticeSyncHistory {
	
	private Integer nshid;
	private Integer noticeId;
	/**
	 * setNoticeCreated stores the caller's Date object itself rather than a copy. Changing that
	 * Date afterwards therefore changes this record as well.
	 */
	private Date noticeCreated;
	private Integer uid;
	private Integer pid;
	private String recName;
	private Date recTime;
	private String recStatus;
	
	
	public Date getNoticeCreated() {
		return noticeCreated;
	}
	public void setNoticeCreated(Date noticeCreated) {
		this.noticeCreated = noticeCreated;
	}
	public String getRecName() {
		return recName;
	}
	public void setRecName(String recName) {
		this.recName = recName;
	}
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	public String getRecStatus() {
		return recStatus;
	}
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}
	public Integer getNshid() {
		return nshid;
	}
	public void setNshid(Integer nshid) {
		this.nshid = nshid;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(Integer noticeId) {
		this.noticeId = noticeId;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	
}
