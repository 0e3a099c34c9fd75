/*
 * Serializes Version entries as a dw:system:version query, with each version's toString output
 * placed in a versions element in insertion order. The list is final, created in the constructor,
 * and exposed live by getVersionList.
 */
package com.cyraria.andriod.xmpp.packet;

import com.cyraria.openfire.model.Version;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送版本信息bean
 * 
 * 
 */
public class VersionPacket extends AndroidIQPacket implements Serializable {

	private final static long serialVersionUID = 2L;

	private final List<Version> versionList;

	public VersionPacket() {
		versionList = new ArrayList<Version>();
	}

	public List<Version> getVersionList() {
		return versionList;
	}

	public void addVersionList(Version version) {
		versionList.add(version);
	}

	// <query xmlns="dw:system:version"> <versions> <version></version> ...
	// </versions> </query>
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// With no versions the output is <query xmlns="dw:system:version"
		// ><versions></versions></query>.
		buf.append("<query xmlns=\"").append("dw:system:version").append("\" ")
				.append(">");

		synchronized (versionList) {
			buf.append("<versions>");
			for (Version entry : versionList) {
				buf.append(entry.toString());
			}
			buf.append("</versions>");
		}

		buf.append("</query>");

		return buf.toString();
	}

}
