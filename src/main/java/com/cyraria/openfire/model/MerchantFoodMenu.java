/*
 * Holds one food menu record of 28 nullable wrapper properties, each with a plain getter and
 * setter and no checks. The bean reaches XML in one of two ways. JAXB binds it as merchantFoodMenu
 * through the public pairs, while toXML builds a string by hand from the static labels array and a
 * values array made fresh on each call. toXML pairs those two arrays by index, so they must list
 * the fields in the same order. The labels array is the only state shared between instances.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "merchantFoodMenu")
public class MerchantFoodMenu {

    private Integer dmid;

    private Integer mcid;

    private Integer dcid;

    private Double deliverFee;

    private Double startPrice;

    private Integer deliverRange;

    private Double deliverFreePrice;

    private String activity;

    private String deliverTime;

    private String smsPhone;

    private String menuCategory;

    private Integer preOrderTime;

    private String status;

    private String imagesrc;

    private String name;

    private Double latitude;

    private Double longitude;

    private String location;

    private String relationmobile;

    private String foodname;

    private String msgdesc;

    private Integer maxNumber;

    private String relationmail;

    private Integer cid;

    private String foodMenuName;

    private String starttime;

    private String endtime;

    /**
     * Like relationmail, this property has no entry in labels, so toXML never writes it and it
     * reaches XML only through JAXB binding.
     */
    private Integer uid;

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

    public String getFoodname() {
        return foodname;
    }

    public void setFoodname(String foodname) {
        this.foodname = foodname;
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

    public String getImagesrc() {
        return imagesrc;
    }

    public void setImagesrc(String imagesrc) {
        this.imagesrc = imagesrc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getDmid() {
        return dmid;
    }

    public void setDmid(Integer dmid) {
        this.dmid = dmid;
    }

    public Integer getMcid() {
        return mcid;
    }

    public void setMcid(Integer mcid) {
        this.mcid = mcid;
    }

    public Integer getDcid() {
        return dcid;
    }

    public void setDcid(Integer dcid) {
        this.dcid = dcid;
    }

    public Double getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(Double deliverFee) {
        this.deliverFee = deliverFee;
    }

    public Double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(Double startPrice) {
        this.startPrice = startPrice;
    }

    public Integer getDeliverRange() {
        return deliverRange;
    }

    public void setDeliverRange(Integer deliverRange) {
        this.deliverRange = deliverRange;
    }

    public Double getDeliverFreePrice() {
        return deliverFreePrice;
    }

    public void setDeliverFreePrice(Double deliverFreePrice) {
        this.deliverFreePrice = deliverFreePrice;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public void setSmsPhone(String smsPhone) {
        this.smsPhone = smsPhone;
    }

    public String getMenuCategory() {
        return menuCategory;
    }

    public void setMenuCategory(String menuCategory) {
        this.menuCategory = menuCategory;
    }

    public Integer getPreOrderTime() {
        return preOrderTime;
    }

    public void setPreOrderTime(Integer preOrderTime) {
        this.preOrderTime = preOrderTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsgdesc() {
        return msgdesc;
    }

    public void setMsgdesc(String msgdesc) {
        this.msgdesc = msgdesc;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public Integer getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(Integer maxNumber) {
        this.maxNumber = maxNumber;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getFoodMenuName() {
        return foodMenuName;
    }

    public void setFoodMenuName(String foodMenuName) {
        this.foodMenuName = foodMenuName;
    }

    /**
     * Element names for toXML, in output order, where entry i names values[i]. Adding a field
     * means inserting its label and its value at the same position in both arrays. If labels grew
     * longer than values the loop would throw ArrayIndexOutOfBoundsException, and if it were
     * shorter the trailing values would be dropped silently.
     */
    private static String[] labels = { "dmid", "mcid", "dcid", "deliverFee", "startPrice", "deliverRange",
            "deliverFreePrice", "activity", "deliverTime", "smsPhone", "menuCategory", "preOrderTime", "status",
            "imagesrc", "name", "latitude", "longitude", "location", "relationmobile", "foodname", "msgdesc",
            "maxNumber", "cid", "foodMenuName", "starttime", "endtime" };

    /**
     * Opens a merchantFoodMenu element, appends one child per labelled field that is neither null
     * nor empty, then closes it. A menu whose labelled fields are all null or empty yields just
     * the open and close tags with nothing between.
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        // Rebuilt on every call so it holds the current field values, and its order must match
        // labels exactly.
        Object[] values = { dmid, mcid, dcid, deliverFee, startPrice, deliverRange, deliverFreePrice, activity,
                deliverTime, smsPhone, menuCategory, preOrderTime, status, imagesrc, name, latitude, longitude,
                location, relationmobile, foodname, msgdesc, maxNumber, cid, foodMenuName, starttime, endtime };
        sb.append("<merchantFoodMenu>");
        for (int i = 0; i < labels.length; i++) {
            // A null or empty-string value produces no element at all rather than an empty one,
            // while a zero number or a string of spaces is still written. equals is called on the
            // literal, so a null value cannot throw here.
            if (!"".equals(values[i]) && values[i] != null) {
                sb.append("<");
                sb.append(labels[i] + ">");
                // Only String values go into CDATA, so text holding < or & survives unescaped,
                // while the Integer and Double values printed below contain no markup characters.
                if (values[i] instanceof String) {
                    // For a name of A]]>B the output is
                    // <name><![CDATA[A]]]]><![CDATA[>B]]></name>, two adjacent sections that a
                    // parser joins back into A]]>B.
                    sb.append("<![CDATA[");
                    // split any "]]>" so the text cannot close the CDATA section
                    sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
                    sb.append("]]>");
                } else {
                    // values is an Object array, so the compiler binds ModelUtil.toString(Object),
                    // and each Integer or Double prints through its own toString. A deliverFee of
                    // 5.0 appears as 5.0, and a Double of 1.0E7 keeps that exponent form.
                    sb.append(ModelUtil.toString(values[i]));
                }
                sb.append("</");
                sb.append(labels[i]);
                sb.append(">");
            }
        }
        sb.append("</merchantFoodMenu>");
        return sb.toString();
    }
}
