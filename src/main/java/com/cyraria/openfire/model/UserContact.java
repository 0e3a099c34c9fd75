/*
 * Holds one contact entry: ucid, the owning uid, a name, a phone and cuid. toXML writes these five
 * fields in labels order inside a userContact element. Text values go into CDATA, and null or
 * empty values are left out.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userContact")
public class UserContact {
	private static String[] labels={"ucid","uid","name","phone","cuid"};
	private Integer ucid;
	private Integer uid;
	private String name;
	private String phone;
	private Integer cuid;
	public Integer getUcid() {
		return ucid;
	}
	public void setUcid(Integer ucid) {
		this.ucid = ucid;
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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public Integer getCuid() {
		return cuid;
	}
	public void setCuid(Integer cuid) {
		this.cuid = cuid;
	}
	public String toXML() {
		StringBuffer sb=new StringBuffer();
		Object[] values=new Object[]{ucid,uid,name,phone,cuid};
		sb.append("<userContact>");
		for(int i=0;i<labels.length;i++) {
			// Example: with only phone set to 123, the output is
			// <userContact><phone><![CDATA[123]]></phone></userContact>. With nothing set, only
			// the empty wrapper element is written.
			if(!"".equals(values[i]) && values[i]!=null) {
				sb.append("<");
				sb.append(labels[i]+">");
				if(values[i] instanceof String){
					sb.append("<![CDATA["+ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>")+"]]>");
				}else {
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
			
		}
		sb.append("</userContact>");
		
		return sb.toString();
	}
}
