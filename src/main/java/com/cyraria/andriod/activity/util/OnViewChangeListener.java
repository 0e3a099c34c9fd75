/*
 * Single-method callback that receives an int view value.
 */
package com.cyraria.andriod.activity.util;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
