/*
 * Bean for a share setting: sid, an onoff string, sharetext, integral and mcid, bound by JAXB
 * under shareset. The three int fields are primitives, so when unset they read as 0, not null.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="shareset")
public class Shareset {
	private int sid;
	private String onoff;
	private String sharetext;
	private int integral;
	private int mcid;
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getOnoff() {
		return onoff;
	}
	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}
	public String getSharetext() {
		return sharetext;
	}
	public void setSharetext(String sharetext) {
		this.sharetext = sharetext;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public int getMcid() {
		return mcid;
	}
	public void setMcid(int mcid) {
		this.mcid = mcid;
	}
	
}
