/*
 * Holds one magazine record of sixteen nullable wrapper properties with plain getters and setters,
 * bound by JAXB under merchantMagazine. toXML writes the first twelve declared properties by hand,
 * pairing the static labels array with a values array built on each call. It leaves out null or
 * empty values, puts strings in CDATA and formats dates and numbers through ModelUtil.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "merchantMagazine")
public class MerchantMagazine {

    private Integer msid;

    private Integer mcid;

    /**
     * 审核状态
     */
    private Integer status;

    private String rejectdetail;

    private Date lastUpdate;

    private Integer mmid;

    private String name;

    private String imagesrc;

    private Date recTime;

    private String contentsrc;

    private String rejectComment;

    private Date lastUpdateTime;

    /**
     * This field and the three below it have no entry in labels, so toXML never writes them and
     * they reach XML only through JAXB.
     */
    private String relationmobile;

    private String relationname;

    private String mname;

    private String location;

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getRelationname() {
        return relationname;
    }

    public void setRelationname(String relationname) {
        this.relationname = relationname;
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

    public Integer getMsid() {
        return msid;
    }

    public void setMsid(Integer msid) {
        this.msid = msid;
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

    public String getRejectdetail() {
        return rejectdetail;
    }

    public void setRejectdetail(String rejectdetail) {
        this.rejectdetail = rejectdetail;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getMmid() {
        return mmid;
    }

    public void setMmid(Integer mmid) {
        this.mmid = mmid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagesrc() {
        return imagesrc;
    }

    public void setImagesrc(String imagesrc) {
        this.imagesrc = imagesrc;
    }

    public Date getRecTime() {
        return recTime;
    }

    public void setRecTime(Date recTime) {
        this.recTime = recTime;
    }

    public String getContentsrc() {
        return contentsrc;
    }

    public void setContentsrc(String contentsrc) {
        this.contentsrc = contentsrc;
    }

    public String getRejectComment() {
        return rejectComment;
    }

    public void setRejectComment(String rejectComment) {
        this.rejectComment = rejectComment;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Twelve element names that must line up by index with the values array in toXML. A mismatch
     * in length either throws or silently drops values.
     */
    private static String[] labels = { "msid", "mcid", "status", "rejectdetail", "lastUpdate", "mmid", "name",
            "imagesrc", "recTime", "contentsrc", "rejectComment", "lastUpdateTime" };

    public String toXML() {
        StringBuffer sb = new StringBuffer();
        Object[] values = { msid, mcid, status, rejectdetail, lastUpdate, mmid, name, imagesrc, recTime, contentsrc,
                rejectComment, lastUpdateTime };
        // The hand-built root is MerchantMagazine, which differs in case from the JAXB root
        // merchantMagazine, so a case-sensitive reader cannot treat the two outputs as the same.
        sb.append("<MerchantMagazine>");
        for (int i = 0; i < labels.length; i++) {
            // Both null and the empty string skip the element entirely, so a reader cannot tell an
            // unset field from an empty one.
            if (!"".equals(values[i]) && values[i] != null) {
                sb.append("<");
                sb.append(labels[i] + ">");
                if (values[i] instanceof String) {
                    sb.append("<![CDATA[");
                    // split any "]]>" so the text cannot close the CDATA section
                    sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
                    sb.append("]]>");
                } else {
                    // The three Date fields go to ModelUtil.toString(Object), which formats them
                    // as yyyy-MM-dd HH:mm:ss and drops milliseconds. If formatting fails, the
                    // element is still written, but empty.
                    sb.append(ModelUtil.toString(values[i]));
                }
                sb.append("</");
                sb.append(labels[i]);
                sb.append(">");
            }
        }
        sb.append("</MerchantMagazine>");
        return sb.toString();
    }
}
