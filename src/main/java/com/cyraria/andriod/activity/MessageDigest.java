/*
 * Declares a small hash interface with update and digest. getInstance picks an implementation by
 * exact name: "SHA-1" and "MD5" give the matching subclass, null gives null, and any other name
 * throws NoSuchAlgorithmException.
 */
package com.cyraria.andriod.activity;

import java.security.NoSuchAlgorithmException;

public abstract class MessageDigest
{
	public abstract byte[] digest(byte[] in);

	public abstract byte[] digest();

	public abstract void update(byte[] in);

	public static MessageDigest getInstance(String string)
			throws NoSuchAlgorithmException
	{

		MessageDigest md;
		if (string == null)
		{
			md = null;
		} else if (string.equals("SHA-1"))
		{
			md = new Sha1MessageDigest();
		} else if (string.equals("MD5"))
		{
			md = new Md5MessageDigest();
		} else
		{
			throw new NoSuchAlgorithmException();
		}
		return md;
	}
}
