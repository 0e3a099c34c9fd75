/*
 * Base type for parsed replies, holding a success flag that defaults to true, a server message and
 * reward points, all set by whoever builds the packet; its child XML is null, so it serializes
 * with no payload.
 */
package com.cyraria.andriod.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

import java.io.Serializable;

/**
 * 回复包的基类：是否成功（默认成功）、服务器消息、奖励积分
 */
public class AndroidIQPacket extends IQ implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean succeed = true;

	private String message;

	// 奖励积分
	private Double sorce;

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Double getSorce() {
		return sorce;
	}

	public void setSorce(Double sorce) {
		this.sorce = sorce;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
