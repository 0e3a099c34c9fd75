/*
 * Pairs an integer SNUID with a raw notices byte array, both stored and returned by reference
 * without copying.
 */
package com.cyraria.openfire.model;

public class Inbox {

	private Integer snuid;
	private byte[] notices;

	public Integer getSNUID() {
		return snuid;
	}

	public void setSNUID(Integer sNUID) {
		snuid = sNUID;
	}

	public byte[] getNotices() {
		return notices;
	}

	public void setNotices(byte[] notices) {
		this.notices = notices;
	}

}
