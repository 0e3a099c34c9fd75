/*
 * Gathers UserMedal entries and renders them as a dw:user:medal query whose userMedals element
 * holds each medal's toString output in the order added. The list is created once in the
 * constructor and handed out live by getUsermedalList.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.UserMedal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送勋章列表bean
 * 
 * 
 */
public class UserMedalListPacket extends AndroidIQPacket implements
		Serializable {

	private final static long serialVersionUID = 2L;

	private final List<UserMedal> usermedalList;

	public UserMedalListPacket() {
		usermedalList = new ArrayList<UserMedal>();
	}

	public List<UserMedal> getUsermedalList() {
		return usermedalList;
	}

	public void addUserMedalList(UserMedal userMedal) {
		usermedalList.add(userMedal);
	}

	/*
	 * <query xmlns="dw:user:medal"> <userMedals> <userMedal></userMedal>
	 * <userMedal></userMedal> </userMedals> </query>
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// An empty list gives <query xmlns="dw:user:medal" ><userMedals></userMedals></query>.
		buf.append("<query xmlns=\"").append("dw:user:medal").append("\" ")
				.append(">");

		synchronized (usermedalList) {
			buf.append("<userMedals>");
			for (UserMedal entry : usermedalList) {
				// A null medal throws NullPointerException here.
				buf.append(entry.toString());
			}
			buf.append("</userMedals>");
		}

		buf.append("</query>");

		return buf.toString();
	}

}
