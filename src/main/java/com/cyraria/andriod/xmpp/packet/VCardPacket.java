/*
 * Carries an image_base64 string through a getter and setter, while getChildElementXML always
 * returns an empty string, so the image never appears in the child XML.
 */
package com.cyraria.andriod.xmpp.packet;

import java.io.Serializable;

public class VCardPacket extends AndroidIQPacket implements Serializable{

	private static final long serialVersionUID = -727085408582197344L;

	String image_base64;
	
	@Override
	public String getChildElementXML() {
		return "";
	}

	public String getImage_base64() {
		return image_base64;
	}

	public void setImage_base64(String image_base64) {
		this.image_base64 = image_base64;
	}
	

}
