/*
 * Backs the package's MessageDigest type with the JDK SHA-1 implementation. All calls share one
 * java.security.MessageDigest instance, so earlier update data is folded into the next digest, and
 * each digest resets the state after returning the 20-byte hash. The constructor throws
 * NoSuchAlgorithmException if SHA-1 is unavailable.
 */
package com.cyraria.andriod.activity;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要，由java.security.MessageDigest计算
 */
public class Sha1MessageDigest extends MessageDigest {
	private java.security.MessageDigest md;

	public Sha1MessageDigest() throws NoSuchAlgorithmException {
		md = java.security.MessageDigest.getInstance("SHA-1");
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
