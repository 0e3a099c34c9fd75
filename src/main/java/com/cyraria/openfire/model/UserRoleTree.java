/*
 * Bean that joins a username and mcid with the ids rid, trid and rtid, function and role
 * explanations, a type, a node, an actionName, a name and a recTime. Besides the JAXB mapping
 * through its getters and setters, it has toXML, which serializes all thirteen fields in the order
 * of the labels array and skips nulls and empty Strings.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "userRoleTree")
public class UserRoleTree {
	
	private Integer urid;
	private String username;
	private Integer mcid;
	private Integer rid;
	private Integer trid;
	private String functionExplain;
	private String roleExplain;
	private Integer type;
	private Integer rtid;
	private Integer node;
	private String actionName;
	private String name;
	private Date recTime;
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getUrid() {
		return urid;
	}
	public void setUrid(Integer urid) {
		this.urid = urid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Integer getMcid() {
		return mcid;
	}
	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}
	public Integer getRid() {
		return rid;
	}
	public void setRid(Integer rid) {
		this.rid = rid;
	}
	public Integer getTrid() {
		return trid;
	}
	public void setTrid(Integer trid) {
		this.trid = trid;
	}
	public String getFunctionExplain() {
		return functionExplain;
	}
	public void setFunctionExplain(String functionExplain) {
		this.functionExplain = functionExplain;
	}
	public String getRoleExplain() {
		return roleExplain;
	}
	public void setRoleExplain(String roleExplain) {
		this.roleExplain = roleExplain;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getRtid() {
		return rtid;
	}
	public void setRtid(Integer rtid) {
		this.rtid = rtid;
	}
	public Integer getNode() {
		return node;
	}
	public void setNode(Integer node) {
		this.node = node;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	/**
	 * Index-aligned with the values array in toXML; reordering one without the other pairs tags
	 * with the wrong fields.
	 */
	private static String[] labels = {"urid","username","mcid","rid","trid","functionExplain","roleExplain","type","rtid","node",
		"actionName","name","recTime"};
	
	/**
	 * Non-String values such as recTime are written through ModelUtil.toString without CDATA, so
	 * their text is whatever that helper returns.
	 */
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();

		Object[] values = {urid,username,mcid,rid,trid,functionExplain,roleExplain,type,rtid,node,actionName,name,recTime};

		sb.append("<merchant>");

		for(int i=0;i<labels.length;i++)
		{
			// An empty String is dropped just like null. A numeric zero still produces an element,
			// because only a String can equal "".
			if(!"".equals(values[i]) && values[i] != null)
			{
				sb.append("<");
				sb.append(labels[i] + ">");
				// The ]]> replacement stops a String that contains the CDATA terminator from
				// closing the section early.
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

		sb.append("</merchant>");

		return sb.toString();
	}

}
