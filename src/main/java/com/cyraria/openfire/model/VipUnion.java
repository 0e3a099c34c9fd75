/*
 * Represents one link record whose own toXML emits fifteen listed properties under a vipunion
 * root. The field list and the values array are matched by position, in the same way as Vip. JAXB
 * separately marshals it under vipUnion through its getter and setter pairs. That form includes
 * properties toXML never writes, such as the nested vipunionlist. Several fields are declared
 * below the accessors that use them, which Java allows because field order does not matter.
 */
package com.cyraria.openfire.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The JAXB root name uses a capital U, while toXML writes the lowercase vipunion. Code that reads
 * both outputs must accept either root name.
 */
@XmlRootElement(name="vipUnion")
public class VipUnion {
	
	/**
	 * There are fifteen entries, and each must line up with the same index in the values array
	 * inside toXML. The loop is bounded by this array's length, so a shorter values array throws
	 * at the missing index.
	 */
	private static String[] labels = {"vuid","vurid","mcid","rvmcid","status","serviceasown",
		"servicedetail","rejectdetail","name","imagesrc","location","relationmobile","relationname","vmcid","sponsors"};
	 
	  private Integer uid;
	  private Integer vmcid;//自增ID
	  private String name;
	  private Integer mcid;
	  private String addressName;
	  private String nickname;
	  private String cname;
	  private String relationmail;
	  
	  /**
	   * The invite and add counters and statuses are not in labels, and neither are uid, nickname,
	   * cname, addressName or relationmail. These values reach XML only through JAXB.
	   */
	  private Integer inviteSponsors;
	  private Integer addSponsors;
	  private Integer inviteStatus;
	  private Integer addStatus;
	  
	  
	  public Integer getUid() {
	    		return uid;
	    }

	  public void setUid(Integer uid) {
		    this.uid = uid;
	   }
	  
	  public String getRelationmail() {
			return relationmail;
		}
		public void setRelationmail(String relationmail) {
			this.relationmail = relationmail;
		}
	  public String getNickname(){
		  return nickname;
	  }
	  public void setNickname(String nickname){
		  this.nickname = nickname;
	  }
	  public String getAddressName() {
		  return addressName;
	  }

	public void setAddressName(String addressName) {
		  this.addressName = addressName;
	}
	
	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
			this.cname = cname;
	}
	  
	public Integer getAddSponsors() {
			return addSponsors;
	}

	public void setAddSponsors(Integer addSponsors) {
			this.addSponsors = addSponsors;
	}

	public Integer getInviteSponsors() {
			return inviteSponsors;
	}

	public void setInviteSponsors(Integer inviteSponsors) {
			this.inviteSponsors = inviteSponsors;
	}

	public Integer getAddStatus() {
			return addStatus;
	}

	public void setAddStatus(Integer addStatus) {
			this.addStatus = addStatus;
	}

	public Integer getInviteStatus() {
			return inviteStatus;
	}

	public void setInviteStatus(Integer inviteStatus) {
			this.inviteStatus = inviteStatus;
	}

	public Integer getSponsors() {
		return sponsors;
	}

	public void setSponsors(Integer sponsors) {
		this.sponsors = sponsors;
	}

	 private Integer vurid;//关联用户对象
	  private Integer rvmcid;//关联V卡ID
	  private String imagesrc;//关联卡券 
	  private String location;
	  private String relationmobile;
	  private String relationname;
	  private Integer sponsors;
	  
	  public Integer getVmcid() {
		return vmcid;
	}

	public void setVmcid(Integer vmcid) {
		this.vmcid = vmcid;
	}

	public Integer getVurid() {
		return vurid;
	}

	public void setVurid(Integer vurid) {
		this.vurid = vurid;
	}

	public Integer getRvmcid() {
		return rvmcid;
	}

	public void setRvmcid(Integer rvmcid) {
		this.rvmcid = rvmcid;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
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

	public String getRelationname() {
		return relationname;
	}

	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}

    /**
     * Holds nested records of this same type. With the default JAXB access, the list's accessor
     * pair makes it marshal as repeated child elements. toXML ignores it entirely, so nested
     * entries never appear in the hand-built string.
     */
    private List<VipUnion> vipunionlist;
  
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public List<VipUnion> getVipunionlist() {
		return vipunionlist;
	}

	public void setVipunionlist(List<VipUnion> vipunionlist) {
		this.vipunionlist = vipunionlist;
	}

	
	  public Integer getVuid() {
		return vuid;
	}

	public void setVuid(Integer vuid) {
		this.vuid = vuid;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getServiceasown() {
		return serviceasown;
	}

	public void setServiceasown(Integer serviceasown) {
		this.serviceasown = serviceasown;
	}

	public String getServicedetail() {
		return servicedetail;
	}

	public void setServicedetail(String servicedetail) {
		this.servicedetail = servicedetail;
	}

	
	public String getRejectdetail() {
		return rejectdetail;
	}

	public void setRejectdetail(String rejectdetail) {
		this.rejectdetail = rejectdetail;
	}

	private Integer vuid ;
	 private Integer status; 
	  private Integer serviceasown;
	  private String servicedetail;
	  private String rejectdetail;
	 
	  
	  public String toXML(){
			
			StringBuffer sb = new StringBuffer();
			
			// The values are in the same order as labels. For example, index 13 is vmcid and index
			// 14 is sponsors, both written after relationname.
			Object[] values = {vuid,vurid,mcid,rvmcid,status,serviceasown,servicedetail,rejectdetail,name,imagesrc,location,relationmobile,relationname,vmcid,sponsors};
			sb.append("<vipunion>");
			for(int i=0;i<labels.length;i++){
				if(!"".equals(values[i])&& values[i]!=null){
					sb.append("<");
					sb.append(labels[i] + ">");
					// Unlike Vip, this class makes no exception by label: every String value is
					// CDATA-wrapped and has any closing marker split.
					if(values[i] instanceof String){
						sb.append("<![CDATA[");
						sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
						sb.append("]]>");
					}else{
						sb.append(ModelUtil.toString(values[i]));
					}
					sb.append("</");
					sb.append(labels[i]);
					sb.append(">");
				}
			}
			sb.append("</vipunion>");
			return sb.toString();
		} 

}
