/*
 * Holds one product entry of a merchant: pid, mcid, name, description, image, price, validity
 * dates, quantity and paynum. It also carries rec fields and the merchant's mname, relationmobile,
 * location and mcUrl. Both JAXB and toXML use merchantPayDiscount as the root element name. toXML
 * writes all seventeen fields in labels order and skips any that are null or an empty String.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="merchantPayDiscount")
public class OfMerchantMenu {
	/**
	 * Matched by index to the values array in toXML, and labels.length bounds that loop. If values
	 * were shorter than this array, an ArrayIndexOutOfBoundsException would be thrown; any extra
	 * values would never be read.
	 */
	private static String[] labels={"pid","mcid","productName","description","imgsrc","price","effectiveDate","expirationDate","quantity","paynum","recName","recTime","recStatus","mname","relationmobile","location","mcUrl"};
	
	private Integer pid;
	private Integer mcid;
	private String productName;
	private String description;
	private String imgsrc;
	/**
	 * Null when unset, in which case toXML leaves out the price element. A price of 0.0 is still
	 * written.
	 */
	private Double price;
	private Date effectiveDate;
	private Date expirationDate;
	private Integer quantity;
	private Integer paynum;
	private String recName;
	private Date recTime;
	private String recStatus;
	
	//商家信息
	private String mname;
	private String relationmobile;
	private String location;
	private String mcUrl;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMcUrl() {
		return mcUrl;
	}
	public void setMcUrl(String mcUrl) {
		this.mcUrl = mcUrl;
	}
	
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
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
	public String getImgsrc() {
		return imgsrc;
	}
	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	
	public Date getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	public Date getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Integer getPaynum() {
		return paynum;
	}
	public void setPaynum(Integer paynum) {
		this.paynum = paynum;
	}
	
	public String getRecName() {
		return recName;
	}
	public void setRecName(String recName) {
		this.recName = recName;
	}
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	public String getRecStatus() {
		return recStatus;
	}
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}
	
	public String toXML() {
		StringBuffer sb=new StringBuffer();
		Object[] values=new Object[]{pid,mcid,productName,description,imgsrc,price,effectiveDate,expirationDate,quantity,paynum,recName,recTime,recStatus,mname,relationmobile,location,mcUrl};
		sb.append("<merchantPayDiscount>");
		for(int i=0;i<labels.length;i++) {
			// Only null and the exact empty String are skipped. Text made only of spaces still
			// becomes an element.
			if(!"".equals(values[i]) && values[i]!=null) {
				sb.append("<");
				sb.append(labels[i]+">");
				if(values[i] instanceof String){
					// String text is wrapped in CDATA, with ]]> split so the section cannot close
					// early. Example: productName x]]>y is written as
					// <![CDATA[x]]]]><![CDATA[>y]]>.
					sb.append("<![CDATA["+ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>")+"]]>");
				}else {
					// Numbers and dates such as price, effectiveDate and recTime are appended
					// exactly as ModelUtil.toString returns them.
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
		}
		sb.append("</merchantPayDiscount>");
		return sb.toString();
	}
}
