/*
 * Sends a request whose child element is the raw XML string last passed to setChildElementXML,
 * returned verbatim by Smack; it is null until set.
 */
package com.cyraria.andriod.util;

import org.jivesoftware.smack.packet.IQ;

import java.io.Serializable;

/**
 * 发送请求的IQ包，子元素为原样的XML
 */
public class IQPacket extends IQ implements Serializable {

	private static final long serialVersionUID = 1L;

	private String childElementXML;

	public void setChildElementXML(String childElementXML) {
		this.childElementXML = childElementXML;
	}

	@Override
	public String getChildElementXML() {
		return childElementXML;
	}
}
