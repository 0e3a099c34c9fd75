/*
 * Single-method hook that hands a string result back to the caller.
 */
package com.cyraria.andriod.activity.common;

public interface ActionCallback {
	public void callback(String value);
}
