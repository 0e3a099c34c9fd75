/*
 * Holds one medal as a bean that JAXB can bind under medal. toXML builds that root by hand from
 * seven labels, each paired by index with a field in a local values array.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "medal")
public class Medal {
	/**
	 * image, imageString and createdTime have no label here, so toXML never writes them, whatever
	 * their values.
	 */
	private static String[] labels = {"mid","name","detail","imagesrc","recName","recTime","recStatus"};

	private Integer mid;
	private String name;
	private String detail;
	private String recName;
	private Date recTime;
	private String recStatus;
	private byte[] image;
	private String imageString;
	private String imagesrc;
	private String createdTime;

	public Integer getMid() {
		return mid;
	}

	public void setMid(Integer mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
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

	@XmlTransient
	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}
	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		Object[] values = { mid, name, detail, imagesrc, recName, recTime, recStatus };
		sb.append("<medal>");
		for (int i = 0; i < labels.length; i++) {
			// Nulls and empty strings are skipped, so an unset recStatus and a recStatus of ""
			// both leave no element.
			if (!"".equals(values[i]) && values[i] != null) {
				sb.append("<");
				sb.append(labels[i] + ">");
				if (values[i] instanceof String) {
					sb.append("<![CDATA[");
					// Splitting ]]> into ]]]]><![CDATA[> closes the section in the middle of the
					// terminator and reopens it, so a name containing ]]> reads back unchanged.
					sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
					sb.append("]]>");

				} else {
					// mid and recTime take this branch and are written as ModelUtil.toString
					// returns them, with no escaping and no CDATA.
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
		}
		sb.append("</medal>");
		return sb.toString();
	}
}
