/*
 * Describes a merchant prize or coupon. It covers total and delivered counts, a rate, the validity
 * window settings, image and detail text, scope, status and a rejection comment. Merchant fields
 * and a relationname are also held. toXML writes the twenty fields listed in labels into a prize
 * element, skipping nulls and empty Strings. mname, location, relationmobile, timelose and
 * relationname are not in labels and never reach that output.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="prize")
public class Prize {
	/**
	 * Element names for toXML, paired by index with the values array built there. The loop runs
	 * over labels.length, so a new field must be added to both lists at the same position.
	 */
	private static String[] labels= new String[] {"pid","mcid","name","wid","way","barcodetype","total","delivered","rate",
	"startime","endtime","effectiveday","effectivetime","imagesrc","detail","unusedway","scope","status","rejectComment","lastupdate"};
	private Integer pid;
	private Integer mcid;
	//模块编码
	private Integer wid;
	//奖品名称
	private String name;
	//奖品图片路径
	private String imagesrc;
	//有效期方式
	private Integer way;
	//数字编码
	private Integer barcodetype;
	//奖品总数量
	private Integer total;
	//已经派送奖品数量
	private Integer delivered;
	//中奖概率
	private Double rate;
	//优惠券从哪一天开始生效
	private Date startime;
	//优惠券结束日期 
	private Date endtime;
	//详情
	private String detail;
	/**
	 *  生效天数
	 */
	private Integer effectiveday;
	//生效时间
	private Date effectivetime;
	//用户没使用优惠劵的作废方式
	private Integer unusedway;
	
	/**
	 * 范围
	 */
	private Integer scope;
	//状态
	private Integer status;
	//拒绝原因
	private String rejectComment;
	/**
	 * This is last in labels order, so when present its element is the final child of the prize
	 * output.
	 */
	private Date lastupdate;
	
	/**
	 * The fields from here to relationname are not in labels, so toXML omits them. JAXB still sees
	 * them through their getter and setter pairs.
	 */
	private String mname;
	private String location;//商家地址
	private String relationmobile;
    private Integer timelose;//到期处理方式
	
	/**
	 * 客户联系人
	 */
	private String relationname;
	
	public Integer getTimelose() {
		return timelose;
	}

	public void setTimelose(Integer timelose) {
		this.timelose = timelose;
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

	public Date getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRejectComment() {
		return rejectComment;
	}

	public void setRejectComment(String rejectComment) {
		this.rejectComment = rejectComment;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Integer getWid() {
		return wid;
	}

	public void setWid(Integer wid) {
		this.wid = wid;
	}

	public Integer getWay() {
		return way;
	}

	public void setWay(Integer way) {
		this.way = way;
	}

	public Integer getBarcodetype() {
		return barcodetype;
	}

	public void setBarcodetype(Integer barcodetype) {
		this.barcodetype = barcodetype;
	}

	
	public Integer getTotal() {
		return total;
	}

	/**
	 * 免费奖品总份数
	 * @param total
	 */
	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getDelivered() {
		return delivered;
	}

	public void setDelivered(Integer delivered) {
		this.delivered = delivered;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Date getStartime() {
		return startime;
	}

	public void setStartime(Date startime) {
		this.startime = startime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Integer getUnusedway() {
		return unusedway;
	}

	/**
	 * 
	 * @param unusedway 用户没使用优惠劵的作废方式
	 */
	public void setUnusedway(Integer unusedway) {
		this.unusedway = unusedway;
	}

	public Integer getScope() {
		return scope;
	}

	public void setScope(Integer scope) {
		this.scope = scope;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String toXML() {
		StringBuffer sb=new StringBuffer();
		Object[] values=new Object[]{pid,mcid,name,wid,way,barcodetype,total,delivered,rate,startime,endtime,effectiveday,effectivetime,imagesrc,detail,unusedway,scope,status,rejectComment,lastupdate};
		sb.append("<prize>");
		for(int i=0;i<labels.length;i++) {
			// Integer zero, such as delivered 0 or status 0, is still written. Only null and the
			// empty String are skipped.
			if(!"".equals(values[i]) && values[i]!=null && !"".equals(values[i]) && values[i]!=null) {
				sb.append("<");
				sb.append(labels[i]+">");
				if(values[i] instanceof String){
					// Text such as detail or rejectComment goes into CDATA with each ]]> split.
					// Example: x]]>y becomes <![CDATA[x]]]]><![CDATA[>y]]>, so the section cannot
					// end early.
					sb.append("<![CDATA["+ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>")+"]]>");
				}else {
					// Dates such as startime, effectivetime and lastupdate are written exactly as
					// ModelUtil.toString renders them.
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
			
		}
		sb.append("</prize>");
		
		return sb.toString();
	}

}
