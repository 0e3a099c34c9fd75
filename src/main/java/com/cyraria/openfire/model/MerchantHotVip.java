/*
 * Holds one record of eleven nullable wrapper properties with plain getters and setters, bound by
 * JAXB as merchantHotVip. toXML serialises a subset by hand, walking the static labels array and a
 * per-call values array together by index. It skips null and empty values, wraps strings in CDATA
 * and prints numbers through ModelUtil.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * 首页自动缩放广告
 * 
 */
@XmlRootElement(name = "merchantHotVip")
public class MerchantHotVip {

    private Integer vid;

    private Integer mcid;

    private Integer colloctionid;

    private String vname;

    private String imageSrc;

    private String advtitle;

    private String mname;

    private Double longitude;

    private Double latitude;
    /**
     * city and cname, like mcid, have no entry in labels, so toXML never emits them and they reach
     * XML only through JAXB.
     */
    private Integer city;
    private String cname;

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public Integer getCity() {
        return city;
    }

    public void setCity(Integer city) {
        this.city = city;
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

    public Integer getColloctionid() {
        return colloctionid;
    }

    public void setColloctionid(Integer colloctionid) {
        this.colloctionid = colloctionid;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getAdvtitle() {
        return advtitle;
    }

    public void setAdvtitle(String advtitle) {
        this.advtitle = advtitle;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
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

    /**
     * Eight element names matched by position to the values array in toXML, so the two arrays must
     * keep the same length and order.
     */
    private static String[] labels = { "vid", "colloctionid", "vname", "imageSrc", "advtitle", "mname", "longitude",
            "latitude" };

    public String toXML() {
        StringBuffer sb = new StringBuffer();
        Object[] values = { vid, colloctionid, vname, imageSrc, advtitle, mname, longitude, latitude };
        // The hand-built root is MerchantHotVip with a capital M, while the JAXB root is
        // merchantHotVip. XML names are case-sensitive, so a reader must expect the form used by
        // whichever path produced the document.
        sb.append("<MerchantHotVip>");
        for (int i = 0; i < labels.length; i++) {
            if (!"".equals(values[i]) && values[i] != null) {
                sb.append("<");
                sb.append(labels[i] + ">");
                if (values[i] instanceof String) {
                    sb.append("<![CDATA[");
                    // split any "]]>" so the text cannot close the CDATA section
                    sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
                    sb.append("]]>");
                } else {
                    // Longitude and latitude print through Double.toString. A value of 116.4 stays
                    // 116.4, but a small one such as 0.0001 becomes 1.0E-4.
                    sb.append(ModelUtil.toString(values[i]));
                }
                sb.append("</");
                sb.append(labels[i]);
                sb.append(">");
            }
        }
        sb.append("</MerchantHotVip>");
        return sb.toString();
    }
}
