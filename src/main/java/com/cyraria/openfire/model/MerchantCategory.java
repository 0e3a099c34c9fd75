/*
 * JAXB-mapped bean pairing a category id with its name, serialized as a merchantCategory element;
 * both fields stay null until set.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="merchantCategory")
public class MerchantCategory {
	private Integer cid;
	private String name;
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
