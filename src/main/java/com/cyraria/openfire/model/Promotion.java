/*
 * Describes a merchant promotion: mpid, mcid, product name, description, image, start and end
 * time, and scope. It also holds the merchant's name, location, relationmobile, city, relationname
 * and relationqq. toXML builds a promotion element from labels and a values array kept in the same
 * order. It leaves out values that are null or an empty String.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

//商家营销活动
@XmlRootElement(name="promotion")
public class Promotion {
	/**
	 * Here city comes before relationname, which differs from the field declaration order. The
	 * values array in toXML follows this label order, and that is what keeps names and values
	 * paired correctly.
	 */
	private static String[] labels={"mpid","mcid","productName","description","imagesrc","starttime","endtime","scope","mname","location","relationmobile","city","relationname","relationqq"};
	private Integer mpid;
	private Integer mcid;
	private String productName;
	private String description;
	private String imagesrc;
	private Date starttime;
	private Date endtime;
	/**
	 * A primitive int, so it defaults to 0 and can never be null. toXML boxes it and therefore
	 * always writes a scope element, even when the value is 0.
	 */
	private int scope;
	// 商家名称
	private String mname;
	// 商家地址
	private String location;
	// 商家电话
	private String relationmobile;
	// 商家客户联系人
	private String relationname;
	// 商家QQ
	private String relationqq;
	// 商家所在城市
	private String city;
	public Integer getMpid() {
		return mpid;
	}
	public void setMpid(Integer mpid) {
		this.mpid = mpid;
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
	
	public Date getStarttime() {
		return starttime;
	}
	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}
	public Date getEndtime() {
		return endtime;
	}
	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
	
	public int getScope() {
		return scope;
	}
	public void setScope(int scope) {
		this.scope = scope;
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
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRelationname() {
		return relationname;
	}
	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}
	public String getRelationqq() {
		return relationqq;
	}
	public void setRelationqq(String relationqq) {
		this.relationqq = relationqq;
	}
	public String toXML() {
		StringBuffer sb=new StringBuffer();
		Object[] values=new Object[]{mpid,mcid,productName,description,imagesrc,starttime,endtime,scope,mname,location,relationmobile,city,relationname,relationqq};
		sb.append("<promotion>");
		for(int i=0;i<labels.length;i++) {
			// For scope this test always passes, because the boxed int is never null and never a
			// String.
			if(!"".equals(values[i]) && values[i]!=null) {
				sb.append("<");
				sb.append(labels[i]+">");
				if(values[i] instanceof String){
					// Text values go into CDATA with each ]]> split. Example: a description of
					// x]]>y becomes <![CDATA[x]]]]><![CDATA[>y]]>.
					sb.append("<![CDATA["+ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>")+"]]>");
				}else {
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
			
		}
		sb.append("</promotion>");
		
		return sb.toString();
	}
}
