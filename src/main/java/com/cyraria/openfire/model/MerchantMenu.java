/*
 * Holds one merchant menu entry as a plain bean that JAXB maps to and from an XML element named
 * merchantMenu; each getter and setter pair becomes a child element under its property name, and
 * the class keeps no logic or checks of its own.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="merchantMenu")
public class MerchantMenu {
	private Integer mdid;
	private Integer mcid;
	private String productName;
	private String description;
	private String imagesrc;
	/**
	 * The two Date fields form a use window that nothing here orders or validates, and JAXB writes
	 * them as xsd:dateTime text.
	 */
	private Date useStartTime;
	private Date useEndTime;
	public Integer getMdid() {
		return mdid;
	}
	public void setMdid(Integer mdid) {
		this.mdid = mdid;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImagesrc() {
		return imagesrc;
	}
	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
	public Date getUseStartTime() {
		return useStartTime;
	}
	public void setUseStartTime(Date useStartTime) {
		this.useStartTime = useStartTime;
	}
	public Date getUseEndTime() {
		return useEndTime;
	}
	public void setUseEndTime(Date useEndTime) {
		this.useEndTime = useEndTime;
	}
}
