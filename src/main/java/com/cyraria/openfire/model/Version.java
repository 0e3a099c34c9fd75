/*
 * Bean for a version record: vid, name, a version string, an isUpdate string, time, type,
 * description, image server, upgrade URL, a configuration string and recName, recTime and
 * recStatus. toXML writes eight chosen fields under a version root, then appends configuration as
 * is before closing the root. JAXB serialization through the getters and setters covers every
 * property.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "version")
public class Version {

	private Integer vid;

	private String name;

	private String version;
 
	private String isUpdate; 

	private Date time;

	private Integer type;

	private String description;
 
	private String imageServer; 
	
	private String upgradeURL; 
	
	/**
	 * toXML inserts this text unescaped, so a value set here must already be well-formed XML for
	 * the toXML output to parse.
	 */
	private String configuration; 

	private String recName;

	private Date recTime;

	private String recStatus;

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public Integer getVid() {
		return vid;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
 
	public String getImageServer() {
		return imageServer;
	}

	public void setImageServer(String imageServer) {
		this.imageServer = imageServer;
	}

	public String getUpgradeURL() {
		return upgradeURL;
	}

	public void setUpgradeURL(String upgradeURL) {
		this.upgradeURL = upgradeURL;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	/**
	 * Only these eight fields go through the toXML loop. isUpdate, recName, recTime and recStatus
	 * are not listed, and configuration is handled separately after the loop.
	 */
	private static String[] labels = {"vid","type","name","version","upgradeURL","imageServer","time","description"};

	public String toXML()
	{
		StringBuffer sb = new StringBuffer();

		Object[] values = {vid,type,name,version,upgradeURL,imageServer,time,description};

		sb.append("<version>");

		for(int i=0;i<labels.length;i++)
		{
			// Null fields and empty Strings are skipped; a vid or type of 0 is still written.
			if(!"".equals(values[i]) && values[i] != null)
			{
				sb.append("<");
				sb.append(labels[i] + ">");
				// Strings such as upgradeURL go inside CDATA, with any ]]> split across two
				// sections. time, vid and type are written bare through ModelUtil.toString.
				if(values[i] instanceof String){
					sb.append("<![CDATA[");
					sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
					sb.append("]]>");
				}
				else
					sb.append(ModelUtil.toString(values[i]));

				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}

		}
		// configuration is appended as a raw XML fragment
		if(configuration != null && configuration.length()>0)
		{
			// Comes after the listed fields, so it is the last content of the version element.
			sb.append(configuration);
		}
		sb.append("</version>");

		return sb.toString();
	}
}
