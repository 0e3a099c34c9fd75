/*
 * Builds an IQ packet whose child element is a payment response XML document made from the held
 * Unionpay model. getChildElementXML reads the model's fields each time it is called, so the model
 * must be set or filled before the packet is serialized.
 */
package com.symebex.uppay;

import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.openfire.model.Unionpay;

import java.io.Serializable;

public class UPPayXMMPClientPacket extends AndroidIQPacket implements Serializable {

	private static final long serialVersionUID = 8210783374503417809L;
	
	private String xml;
	/**
	 * Starts as an empty model so getChildElementXML can run before setUnionpay; any unset field
	 * is appended as whatever its getter returns.
	 */
	private Unionpay mUnionPay = new Unionpay();
	
	public Unionpay getUnionpay() {
		return mUnionPay;
	}

	public void setUnionpay(Unionpay unionpay) {
		this.mUnionPay = unionpay;
	}
	
	public void setXML(String xml){
		this.xml = xml;
	}
	
	@Override
	public String getChildElementXML(){
		// Model values are concatenated as they are into element text and attribute values, so
		// they must already be valid XML text.
		StringBuffer xmlFile = new StringBuffer();
		xmlFile.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><cupMobile version=\"1.01\" application=\"All\"><transaction type=\"Purchase.MARsp\">");
		xmlFile.append("<submitTime>");
		xmlFile.append(mUnionPay.getSubmitTime());
		xmlFile.append("</submitTime>");
		xmlFile.append("<order id=\"");
		xmlFile.append(mUnionPay.getOrderID());
		xmlFile.append("\">");
		xmlFile.append(mUnionPay.getOrderValue());
		xmlFile.append("</order>");
		xmlFile.append("<transAmount>");
		xmlFile.append(mUnionPay.getTransAmount());
		xmlFile.append("</transAmount>");
		xmlFile.append("<terminal id=\"");
		xmlFile.append(mUnionPay.getTerminalId());
		xmlFile.append("\"/><merchant name=\"");
		xmlFile.append(mUnionPay.getMname());
		// The merchant element carries a fixed country attribute next to the model's name and id.
		xmlFile.append("\" country=\"156\" id=\"");
		xmlFile.append(mUnionPay.getMid());
		xmlFile.append("\"/>");
		xmlFile.append("<resultURL>");
		xmlFile.append(mUnionPay.getUrl());
		xmlFile.append("</resultURL>");
		xmlFile.append("</transaction><senderSignature>");
		xmlFile.append(mUnionPay.getSenderSignature());
		xmlFile.append("</senderSignature></cupMobile>");
		return xmlFile.toString();
	}
	
	
}
