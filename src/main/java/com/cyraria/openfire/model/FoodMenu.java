/*
 * Plain data bean for one menu item, mapped by JAXB to a foodMenu element. Every field is a boxed
 * type or String and stays null until its setter runs, so callers must handle absent values such
 * as a missing price.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With JAXB's default access, each public getter and setter pair becomes an element named after
 * the property, so renaming getImagesrc would rename the imagesrc element.
 */
@XmlRootElement(name="foodMenu")
public class FoodMenu {
	private Integer dcmid;
	private Integer dmid;
	private Integer cid;
	private String productName;
	private String description;
	private String imagesrc;
	private Double price;
	private Integer hot;
	private String status;
	public Integer getDcmid() {
		return dcmid;
	}
	public void setDcmid(Integer dcmid) {
		this.dcmid = dcmid;
	}
	public Integer getDmid() {
		return dmid;
	}
	public void setDmid(Integer dmid) {
		this.dmid = dmid;
	}
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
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
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Integer getHot() {
		return hot;
	}
	public void setHot(Integer hot) {
		this.hot = hot;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
