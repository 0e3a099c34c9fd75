package com.cyraria.openfire.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Place record bound to the address XML element.
 */
@XmlRootElement(name="address")
public class Address {
	private Integer aid;
	private String name;
	private String location;
	private String recName;
	private Date recTime;
	private String recStatus;
	/**
	 * Longitude and latitude are stored rounded to 7 decimal places by their setters.
	 */
	private Double longitude; // 经度
	private Double latitude; // 纬度

	
	/**
	 * @return the aid
	 */
	public Integer getAid() {
		return aid;
	}
	/**
	 * @param aid the aid to set
	 */
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the recName
	 */
	public String getRecName() {
		return recName;
	}
	/**
	 * @param recName the recName to set
	 */
	public void setRecName(String recName) {
		this.recName = recName;
	}
	/**
	 * @return the recTime
	 */
	public Date getRecTime() {
		return recTime;
	}
	/**
	 * @param recTime the recTime to set
	 */
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	/**
	 * @return the recStatus
	 */
	public String getRecStatus() {
		return recStatus;
	}
	/**
	 * @param recStatus the recStatus to set
	 */
	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		// Root-locale symbols and no grouping, so parseDouble reads the text back.
		DecimalFormat df  = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		  df.setMinimumFractionDigits(7);
		  df.setMaximumFractionDigits(7);
		// Worked number: 116.40739512 becomes "116.4073951" and then 116.4073951; fewer digits are
		// padded, as 1.5 gives "1.5000000".
		this.longitude = Double.parseDouble(df.format(longitude));
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		 
		  DecimalFormat df  = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		  df.setMinimumFractionDigits(7);
		  df.setMaximumFractionDigits(7);
		  // Same rounding as the longitude setter; a null argument makes format throw.
		  String lati = df.format(latitude).toString();
		  this.latitude = Double.parseDouble(lati);
	}
	
}
