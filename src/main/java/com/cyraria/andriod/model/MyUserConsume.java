/*
 * Adds one string field, mcid, with its getter and setter, to everything UserConsume carries.
 */
package com.cyraria.andriod.model;

import com.cyraria.openfire.model.UserConsume;

public class MyUserConsume extends UserConsume {
	private String mcid;

	public String getMcid() {
		return mcid;
	}

	public void setMcid(String mcid) {
		this.mcid = mcid;
	}

	
}
