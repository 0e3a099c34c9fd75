/*
 * Holds one notice posted by a user: poster ids and name, text, URL, time, coordinates, source,
 * type and aid. The latitude and longitude setters round to seven decimals as values come in.
 * getShowName works out a display name on each call. toXML pairs the static labels with a values
 * array in the same order. It writes a notice element holding one child per non-null, non-empty
 * value, so id, url, vcard, createdTime and showName never appear in that output.
 */
package com.cyraria.openfire.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="notice")
public class Notice {
	/**
	 * These are the element names for toXML, matched by index to the values array there. The loop
	 * runs to labels.length, so both lists must keep the same length and order whenever a field is
	 * added or moved.
	 */
	private static String[] labels={"content","created","latitude","longitude","source","type","uid","username","aid","name"};
	
	/**
	 * 通告id
	 */
	private Integer id;
	
	/**
	 * 通告人id
	 */
	private Integer uid;
	
	/**
	 * 通告人名字
	 */
	private String name;
	
	/**
	 * 显示名称（获取方法，根据名字是否存在确定显示名字）
	 */
	private String showName;
	
	/**
	 * 附加内容
	 */
	private String content;
	
	/**
	 * 通告url
	 */
	private String url;
	
	/**
	 * 通告时间
	 */
	private Date created;
	
	/**
	 * 通告位置的经度
	 */
	private Double longitude;
	
	/**
	 * 通告位置的纬度
	 */
	private Double latitude;
	
	private String source;
	/**
	 * 标识点
	 */
	private Integer type;
	
	private String username;
	
	private String vcard;
	
	//通告时间
	private String createdTime;
	
	/**
	 * 通知通告类型
	 */
	private Integer aid;
	
	//获取方法，名字为空时使用用户名作为显示名字
	public String getShowName() {
		// The result is recomputed on every call and stored back into showName, so that field only
		// has a value after this getter runs. Example: name "" with username "u100" gives "u100".
		// If both are null, the result is null.
		if (this.getName()!=null && !"".equals(this.getName())) {
			showName=this.getName();
		} else {
			showName=this.getUsername();
		}
		return showName;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		// Rounds through text to seven decimals using the default half-even mode. Example:
		// 116.39745678 formats as "116.3974568" and parses back to that double, while 39.9 becomes
		// "39.9000000", which is 39.9 again.
		DecimalFormat df = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setMinimumFractionDigits(7); 
		df.setMaximumFractionDigits(7);
		// The DecimalFormat adds grouping separators and uses root-locale symbols, so parsing
		// its text back as a double depends on that format.
		this.longitude = Double.parseDouble(df.format(longitude));
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		// Uses the same seven-decimal rounding as setLongitude.
		DecimalFormat df = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setMinimumFractionDigits(7); 
		df.setMaximumFractionDigits(7);
		this.latitude = Double.parseDouble(df.format(latitude));
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVcard() {
		return vcard;
	}

	public void setVcard(String vcard) {
		this.vcard = vcard;
	}

	
	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}
	
	public String toXML() {
		StringBuffer sb=new StringBuffer();
		Object[] values=new Object[]{content,created,latitude,longitude,source,type,uid,username,aid,name};
		sb.append("<notice>");
		for(int i=0;i<labels.length;i++) {
			// Only an empty String counts as empty, so a numeric zero is still written as an
			// element.
			if(!"".equals(values[i]) && values[i]!=null) {
				sb.append("<");
				sb.append(labels[i]+">");
				if(values[i] instanceof String){
					// Strings go into CDATA, and any ]]> inside is split across two sections.
					// Example: a]]>b is emitted as <![CDATA[a]]]]><![CDATA[>b]]>, which a parser
					// reads back as a]]>b.
					sb.append("<![CDATA["+String.valueOf(ModelUtil.toString(values[i])).replace("]]>", "]]]]><![CDATA[>")+"]]>");
				}else {
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
			
		}
		sb.append("</notice>");
		
		return sb.toString();
	}
}
