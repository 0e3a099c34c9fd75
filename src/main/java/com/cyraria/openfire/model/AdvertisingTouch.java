/*
 * JAXB-mapped bean under the root element AdvertisingTouch, holding ids, a type, record metadata
 * and a coordinate pair. The coordinate setters round to seven decimal places; every other
 * accessor stores and returns values unchanged.
 */
package com.cyraria.openfire.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="AdvertisingTouch")
public class AdvertisingTouch {

	
private Integer adtid;
private Integer adid;
private Integer uid;
private Double longitude; // 经度
private Double latitude; // 纬度
private Integer type;
private String recName;
private Date recTime;
private String recStatus;
public Integer getAdtid() {
	return adtid;
}
public void setAdtid(Integer adtid) {
	this.adtid = adtid;
}

public Integer getAdid() {
	return adid;
}
public void setAdid(Integer adid) {
	this.adid = adid;
}
/**
 * @return the uid
 */
public Integer getUid() {
	return uid;
}
/**
 * @param uid the uid to set
 */
public void setUid(Integer uid) {
	this.uid = uid;
}
public Double getLongitude() {
	return longitude;
}
public void setLongitude(Double longitude) {
	// Rounds to 7 decimal places through a locale-independent DecimalFormat.
	DecimalFormat df  = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	  df.setMinimumFractionDigits(7);
	  df.setMaximumFractionDigits(7);
	// For example, 116.39748126 formats as "116.3974813" and is stored as 116.3974813, while 1.5
	// pads to "1.5000000" and reads back as 1.5. A null argument selects
	// DecimalFormat.format(Object), which throws IllegalArgumentException.
	this.longitude = Double.parseDouble(df.format(longitude));
}
public Double getLatitude() {
	return latitude;
}
public void setLatitude(Double latitude) {
	 
	  // Uses the same seven-digit rounding as setLongitude. DecimalFormat rounds half-even by
	  // default, and the root locale keeps '.' as the separator that parseDouble expects.
	  DecimalFormat df  = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	  df.setMinimumFractionDigits(7);
	  df.setMaximumFractionDigits(7);
	  this.latitude = Double.parseDouble(df.format(latitude));
}

/**
 * @return the type
 */
public Integer getType() {
	return type;
}
/**
 * @param type the type to set
 */
public void setType(Integer type) {
	this.type = type;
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

}
