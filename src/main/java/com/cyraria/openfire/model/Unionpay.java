/*
 * Holds the fields of one payment order message as Strings in a JAXB bean rooted at the unionpay
 * element, with no behaviour beyond storing them.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="unionpay")
public class Unionpay {
	/**
	 * Every value, including the time and both amounts, is text, so no parsing, rounding or format
	 * check happens here; whatever string a caller sets is marshalled unchanged.
	 */
	private String submitTime;
	private String orderID;
	private String orderValue;
	private String transAmount;
	private String terminalId;
	private String mname;
	private String mid;
	private String url;
	/**
	 * senderSignature is stored like any other string; this class neither computes nor verifies
	 * it.
	 */
	private String senderSignature;
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getOrderValue() {
		return orderValue;
	}
	public void setOrderValue(String orderValue) {
		this.orderValue = orderValue;
	}
	public String getTransAmount() {
		return transAmount;
	}
	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSenderSignature() {
		return senderSignature;
	}
	public void setSenderSignature(String senderSignature) {
		this.senderSignature = senderSignature;
	}
}
