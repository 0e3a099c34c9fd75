/*
 * Bean for a prize record that gathers ids (upid, pid, uid, mcid, cid, pmcid), a code with its
 * barcodetype, win, effective and consume times, a status, names and descriptions, and a location
 * with longitude and latitude. It can be serialized in two ways: JAXB through the getters and
 * setters, or toXML. toXML walks the static labels array alongside a values array built from the
 * current fields. It writes only values that are non-null and not empty, wraps Strings in CDATA
 * and passes each value through ModelUtil.toString.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "userPrize")
public class UserPrize {
	
	private Integer upid;
	private Integer pid;
	private Integer uid;
	private String name;
	private Integer barcodetype;
	private String code;
	private Date wintime;
	private Integer effectiveday;
	private Date effectivetime;
	private String imagesrc;
	private Integer status;
	private Date consumetime;
	private String username;
	private String prizename;
	private String prizedesc;
	private String detail;
	private Integer mcid;
	private String mname;
	private String location;
	private Double longitude;
	private Double latitude;
	private String relationmobile;
	private Integer cid;
	private Integer pmcid;
	
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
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
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	public Integer getPmcid() {
		return pmcid;
	}
	public void setPmcid(Integer pmcid) {
		this.pmcid = pmcid;
	}
	public String getPrizedesc() {
		return prizedesc;
	}
	public void setPrizedesc(String prizedesc) {
		this.prizedesc = prizedesc;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPrizename() {
		return prizename;
	}
	public void setPrizename(String prizename) {
		this.prizename = prizename;
	}
	public Date getConsumetime() {
		return consumetime;
	}
	public void setConsumetime(Date consumetime) {
		this.consumetime = consumetime;
	}
	public Integer getUpid() {
		return upid;
	}
	public void setUpid(Integer upid) {
		this.upid = upid;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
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
	public Integer getBarcodetype() {
		return barcodetype;
	}
	public void setBarcodetype(Integer barcodetype) {
		this.barcodetype = barcodetype;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Date getWintime() {
		return wintime;
	}
	public void setWintime(Date wintime) {
		this.wintime = wintime;
	}
	public Integer getEffectiveday() {
		return effectiveday;
	}
	public void setEffectiveday(Integer effectiveday) {
		this.effectiveday = effectiveday;
	}
	public Date getEffectivetime() {
		return effectivetime;
	}
	public void setEffectivetime(Date effectivetime) {
		this.effectivetime = effectivetime;
	}
	public String getImagesrc() {
		return imagesrc;
	}
	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	/**
	 * Tag names for toXML, index-aligned with the values array built there: labels[i] names
	 * values[i]. A new field must go into both arrays at the same position, or tags will carry the
	 * wrong values. If values is shorter than labels, the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] labels = {"upid","pid","uid","name","barcodetype","code","wintime","effectiveday","effectivetime","imagesrc","status",
		"consumetime","username","prizename","prizedesc","detail","mcid","mname","location","longitude","latitude","relationmobile","cid","pmcid"};
	
	/**
	 * Returns a userPrize element string built by hand. A field is left out entirely when it is
	 * null or an empty String, so an instance with every field null yields just
	 * <userPrize></userPrize>.
	 */
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();

		// Snapshot of the fields at call time, boxed as Objects so one loop can test and format
		// them all.
		Object[] values = {upid,pid,uid,name,barcodetype,code,wintime,effectiveday,effectivetime,imagesrc,status,
				consumetime,username,prizename,prizedesc,detail,mcid,mname,location,longitude,latitude,relationmobile,cid,pmcid};

		sb.append("<userPrize>");

		for(int i=0;i<labels.length;i++)
		{
			// Only a String can equal "", so this check drops empty Strings, while any non-null
			// number or Date is written, including 0.
			if(!"".equals(values[i]) && values[i] != null)
			{
				if(!"".equals(values[i]) && values[i] != null)
				{
					sb.append("<");
					sb.append(labels[i] + ">");
					// Strings go into CDATA so characters like < and & need no escaping. Any ]]>
					// inside is split across two CDATA sections. For example, a]]>b becomes
					// <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as a]]>b.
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

		}

		sb.append("</userPrize>");

		return sb.toString();
	}
}
