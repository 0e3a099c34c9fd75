/*
 * Holds one food-menu record as a bean that JAXB can bind under foodMenuRecord. toXML builds that
 * root element by hand, pairing the static labels array with a local values array by index.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "foodMenuRecord")
public class FoodMenuRecord {
	private static String[] labels = { "dcrid", "uid", "mcid", "price",
			"detail", "time", "way" };

	private Integer dcrid;
	private Integer uid;
	private Integer mcid;
	private Double price;
	private String detail;
	private Date time;
	private Integer way;

	public Integer getDcrid() {
		return dcrid;
	}

	public void setDcrid(Integer dcrid) {
		this.dcrid = dcrid;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getWay() {
		return way;
	}

	public void setWay(Integer way) {
		this.way = way;
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		Object[] values = { dcrid, uid, mcid, price, detail, time , way};
		sb.append("<foodMenuRecord>");
		for (int i = 0; i < labels.length; i++) {
			// Null fields and empty strings are both skipped, so neither produces an element. A
			// price of 0.0 or a way of 0 is still written.
			if (!"".equals(values[i]) && values[i] != null) {
				sb.append("<");
				sb.append(labels[i] + ">");
				if (values[i] instanceof String) {
					sb.append("<![CDATA[");
					// After ModelUtil.toString, each ]]> is split: a]]>b becomes
					// a]]]]><![CDATA[>b. The section ends after a]] and a new one opens with >, so
					// a parser reads back a]]>b.
					sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
					sb.append("]]>");

				} else {
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
		}
		sb.append("</foodMenuRecord>");
		return sb.toString();
	}
}
