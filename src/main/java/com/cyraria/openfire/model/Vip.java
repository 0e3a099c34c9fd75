/*
 * Holds one card record as a bag of nullable properties and turns it into XML in two separate
 * ways. JAXB marshals it under the root element vip through its getter and setter pairs, while
 * toXML builds the string by hand. toXML pairs the static labels array with a values array
 * assembled in the same order. Because of this, a field reaches the hand-built XML only if it is
 * listed in both arrays at the same position, however its accessors look. Instances carry no
 * shared state beyond labels, and calls need no particular order.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB needs a no-argument constructor, which this class gets by default because it declares no
 * constructors. Any constructor added with parameters must be accompanied by an explicit
 * no-argument one.
 */
@XmlRootElement(name="vip")
public class Vip {
	 /**
	  * Gives the element names toXML writes, in output order, with 46 entries. Entry i names the
	  * value at index i of the array built in toXML, so both arrays must be edited together.
	  * Because the loop runs to labels.length, a values array shorter than labels throws
	  * ArrayIndexOutOfBoundsException. An entry shifted in one array alone silently writes a value
	  * under the wrong tag.
	  */
	 private static String[] labels = {"vid","mcid","mname","vname","status","msgdesc","vtype","barCodeType",
			"description","imageSrc","time","uvid","useNum","addressName","longitude","latitude",
			"starttime","endtime","vnumber","places","userCount","aid","relationmobile","location","isAudit","showmsg","vway","advdesc","advtitle","uid","effectiveTime",
			"name","telphone","cid","customTitle","customTitle2","customDetail","customDetail2","priority","mcdescription","bindmsg","isUpload","vcardtype","xmlPath","share","gtype"};

	 private Integer share;//分享次数  0 允许  1不允许
	 /**
	  * vphone has no entry in labels, so toXML never writes it. It appears only in the JAXB form
	  * through its accessor pair.
	  */
	 private Integer vphone;
	 private String xmlPath;//xmlPath;  用于分享
	 private Double longitude;
	 private Double latitude;
	 private String addressName;
	 private Integer barCodeType;
	 private String useNum;
	 private Integer uvid;
	 private String vcardtype; //1:自己卡券 0：cr
	 private String relationmail;
	 private Integer userCount;
	 private Integer places;
	 private Integer aid;
	 private String telphone;
	 private Date starttime;
	 private Date endtime;
	 private Integer vid;
	 private Integer mcid;
	 private String mname;
	 private String vname;
	 private String vtype;
	 private String description;
	 
	 /**
	  * vcat, merImageSrc, recName, recTime, recStatus and createDate are absent from labels. toXML
	  * therefore leaves them out even when they are set.
	  */
	 private String vcat;
	 private String advdesc;
	 private String advtitle;
	 private String merImageSrc;
	 private String imageSrc;
	 private Date time;
	 private String recName;
	 private Date recTime;
	 private String recStatus;
	 private String createDate;
	 private String vnumber;
	 
	private String location;	
    private String relationmobile;
    private String showmsg; // 审核失败的原因
    
    public String getShowmsg() {
		return showmsg;
	}
	public void setShowmsg(String showmsg) {
		this.showmsg = showmsg;
	}
	private Integer isAudit;
    private Integer numtype;
    public Integer getNumtype() {
		return numtype;
	}
	public void setNumtype(Integer numtype) {
		this.numtype = numtype;
	}
	/**
	 * The range bounds and numtype are not listed in labels. Setting them changes only the JAXB
	 * output and what the getters return, never the string toXML produces.
	 */
	private Long endrange;
	private Long startrange;
    public Long getStartrange() {
		return startrange;
	}
	public void setStartrange(Long startrange) {
		this.startrange = startrange;
	}
	public Long getEndrange() {
		return endrange;
	}
	public void setEndrange(Long endrange) {
		this.endrange = endrange;
	}
	private String status;
    public Integer getIsAudit() {
		return isAudit;
	}
	public void setIsAudit(Integer isAudit) {
		this.isAudit = isAudit;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	private Integer vway; //vip入口
    public Integer getVway() {
		return vway;
	}
	public void setVway(Integer vway) {
		this.vway = vway;
	}
	private String msgdesc;
    public String getMsgdesc() {
		return msgdesc;
	}
	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}
	private String effectiveTime;
	
	private String name;
	private Integer uid;
	
    private Integer cid;
    
    public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
    private String customDetail;
	
	public String getCustomDetail() {
		return customDetail;
	}
	public void setCustomDetail(String customDetail) {
		this.customDetail = customDetail;
	}
	public String getCustomDetail2() {
		return customDetail2;
	}
	public void setCustomDetail2(String customDetail2) {
		this.customDetail2 = customDetail2;
	}
	private String customDetail2;
    
    //自定义字段，此处为一级分类名称标题
    private String customTitle;
    private String customTitle2;
    //排序优先级字段
    private Integer priority;
    //类别详情
    private String mcdescription;
    //绑定提示语
    private String bindmsg;
    public String getBindmsg() {
		return bindmsg;
	}
	public void setBindmsg(String bindmsg) {
		this.bindmsg = bindmsg;
	}
    private Integer isUpload; 
    
    public Integer getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(Integer isUpload) {
		this.isUpload = isUpload;
	}
	/**
	 * None of maxnum, vintegral, vbalance, vuserCount, vline, vbind or vgive appears in labels. As
	 * a result, toXML omits all of them.
	 */
	private Long maxnum;
    private Integer vintegral; //积分余额
	private Integer vbalance; //卡金余额
    private Integer vuserCount;
    private Integer vline;
    private Integer vbind;
    private Integer vgive;
    
	public Long getMaxnum() {
		return maxnum;
	}
	public void setMaxnum(Long maxnum) {
		this.maxnum = maxnum;
	}
	public Integer getVbalance() {
		return vbalance;
	}
	public void setVbalance(Integer vbalance) {
		this.vbalance = vbalance;
	}
	public Integer getVintegral() {
		return vintegral;
	}
	public void setVintegral(Integer vintegral) {
		this.vintegral = vintegral;
	}
	public Integer getVuserCount() {
		return vuserCount;
	}
	public void setVuserCount(Integer vuserCount) {
		this.vuserCount = vuserCount;
	}
	public Integer getVline() {
		return vline;
	}
	public void setVline(Integer vline) {
		this.vline = vline;
	}
	public Integer getVbind() {
		return vbind;
	}
	public void setVbind(Integer vbind) {
		this.vbind = vbind;
	}
	public Integer getVgive() {
		return vgive;
	}
	public void setVgive(Integer vgive) {
		this.vgive = vgive;
	}
	public String getVcardtype() {
		return vcardtype;
	}
	public void setVcardtype(String vcardtype) {
		this.vcardtype = vcardtype;
	}
	public String getRelationmail() {
		return relationmail;
	}
	public void setRelationmail(String relationmail) {
		this.relationmail = relationmail;
	}
	
    public String getMcdescription() {
		return mcdescription;
	}
	public void setMcdescription(String mcdescription) {
		this.mcdescription = mcdescription;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	public String getCustomTitle() {
		return customTitle;
	}
	public void setCustomTitle(String customTitle) {
		this.customTitle = customTitle;
	}
	public String getCustomTitle2() {
		return customTitle2;
	}
	public void setCustomTitle2(String customTitle2) {
		this.customTitle2 = customTitle2;
	}
    
    
    public Integer getShare() {
		return share;
	}
	public void setShare(Integer share) {
		this.share = share;
	}
	public Integer getVphone() {
		return vphone;
	}
	public void setVphone(Integer vphone) {
		this.vphone = vphone;
	}
	public String getXmlPath() {
		return xmlPath;
	}
	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
	public Integer getGtype() {
		return gtype;
	}
	public void setGtype(Integer gtype) {
		this.gtype = gtype;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	private Integer gtype; //0:3.0 VIP会员卡   1:3.0会员卡
    private String code;	//卡券第三方编码
    /**
     * md5 and code sit outside labels as well, so toXML does not emit them.
     */
    private String md5;
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public Integer getPlaces() {
		return places;
	}
	public void setPlaces(Integer places) {
		this.places = places;
	}

	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	
	
	public Integer getUserCount() {
		return userCount;
	}
	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}
	public String getVnumber() {
		return vnumber;
	}
	public void setVnumber(String vnumber) {
		this.vnumber = vnumber;
	}
	public Date getStarttime() {
		return starttime;
	}
	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}
	public Date getEndtime() {
		return endtime;
	}
	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
	public Integer getUvid() {
		return uvid;
	}
	public void setUvid(Integer uvid) {
		this.uvid = uvid;
	}
	public String getUseNum() {
		return useNum;
	}
	public void setUseNum(String useNum) {
		this.useNum = useNum;
	}
	public String getAddressName() {
		return addressName;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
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
	public Integer getBarCodeType() {
		return barCodeType;
	}
	public void setBarCodeType(Integer barCodeType) {
		this.barCodeType = barCodeType;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public Integer getVid() {
		return vid;
	}
	
	public void setVid(Integer vid) {
		this.vid = vid;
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

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getVtype() {
		return vtype;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	

	public String getMerImageSrc() {
		return merImageSrc;
	}

	public void setMerImageSrc(String merImageSrc) {
		this.merImageSrc = merImageSrc;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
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

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	
	
	public Integer getAid() {
		return aid;
	}
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	public String getRelationmobile() {
		return relationmobile;
	}
	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getAdvtitle() {
		return advtitle;
	}
	public void setAdvtitle(String advtitle) {
		this.advtitle = advtitle;
	}
	public String getAdvdesc() {
		return advdesc;
	}
	public void setAdvdesc(String advdesc) {
		this.advdesc = advdesc;
	}

	/**
	 * Builds the XML by walking labels and reading the value at the same index. It opens and
	 * closes vip around one child element per non-empty value. Nothing is written for a missing
	 * value, so the output has a variable number of children. With only vid and mname set, for
	 * example, the result holds exactly two children, vid then mname, in labels order.
	 */
	public String toXML(){
	
		StringBuffer sb = new StringBuffer();
		
		// The order here must match labels entry for entry. uid and name are written from here
		// even though this class shows no accessors for them.
		Object[] values = {vid,mcid,mname,vname,status,msgdesc,vtype,barCodeType,description,imageSrc,time,uvid,useNum,addressName,longitude,latitude,
				starttime,endtime,vnumber,places,userCount,aid,relationmobile,location,isAudit,showmsg,vway,advdesc,advtitle,uid,effectiveTime,name,telphone,cid,
				customTitle,customTitle2,customDetail, customDetail2, priority, mcdescription, bindmsg, isUpload,vcardtype,xmlPath,share,gtype};
		sb.append("<vip>");
		for(int i=0;i<labels.length;i++){
			// The literal goes on the left of equals, so a null value is tested without a
			// NullPointerException. Only null and the empty String are skipped. An Integer 0 or a
			// blank but non-empty String such as a single space still produces an element.
			if(!"".equals(values[i])&& values[i]!=null){
				sb.append("<");
				sb.append(labels[i] + ">");
				// Strings are wrapped in CDATA so that characters like < and & in free text do not
				// break the XML. showmsg is the single exception and is written as-is. A "]]>"
				// inside a value is split across two sections.
				if(values[i] instanceof String && !"showmsg".equals(labels[i])){
					sb.append("<![CDATA[");
					// String.replace rewrites every occurrence of the closing marker. For example,
					// a value of a]]>b is written as a]]]]><![CDATA[>b. A parser joins the two
					// sections and reads back a]]>b unchanged.
					sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
					sb.append("]]>");
				}else{
					// Integer, Double and Date values, along with showmsg, are written as the text
					// ModelUtil.toString returns for them. They get no CDATA wrapper and no
					// escaping here.
					sb.append(ModelUtil.toString(values[i]));
				}
				sb.append("</");
				sb.append(labels[i]);
				sb.append(">");
			}
		}
		// The closing tag is appended even when every value was skipped. A record with all fields
		// null or empty therefore yields <vip></vip>.
		sb.append("</vip>");
		return sb.toString();
	} 

}
