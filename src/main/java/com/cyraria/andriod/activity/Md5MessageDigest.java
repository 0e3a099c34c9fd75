/*
 * Backs the project's MessageDigest type with the JDK MD5 implementation. update feeds bytes in,
 * digest() finishes and returns the 16-byte hash, and digest(in) does both in one call. Each
 * digest call resets the JDK object, and the constructor throws if MD5 is unavailable.
 */
package com.cyraria.andriod.activity;

import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，由java.security.MessageDigest计算
 */
public class Md5MessageDigest extends MessageDigest {
	private java.security.MessageDigest md;

	public Md5MessageDigest() throws NoSuchAlgorithmException {
		md = java.security.MessageDigest.getInstance("MD5");
	}

	@Override
	public byte[] digest(byte[] in) {
		return md.digest(in);
	}

	@Override
	public byte[] digest() {
		return md.digest();
	}

	@Override
	public void update(byte[] in) {
		md.update(in);
	}
}
