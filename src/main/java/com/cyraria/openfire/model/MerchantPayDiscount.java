/*
 * Holds one pay-discount record of twenty nullable wrapper properties with plain getters and
 * setters, bound by JAXB under merchantPayDiscount. toXML writes all twenty by hand in the order
 * of the static labels array, pairing each label with the value at the same index of an array
 * built on each call. Null and empty values are left out, strings go into CDATA with any ]]>
 * split, and numbers and dates pass through ModelUtil.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "merchantPayDiscount")
public class MerchantPayDiscount {

    private Integer pid;

    private Integer mcid;

    private String productName;

    private String imgsrc;

    /**
     * toXML writes this through Double.toString, so a price of 12 appears as 12.0, and no rounding
     * or fixed scale is applied.
     */
    private Double price;

    /**
     * toXML writes effectiveDate, expirationDate and recTime as yyyy-MM-dd HH:mm:ss, which loses
     * milliseconds, while JAXB writes them in its own dateTime form.
     */
    private Date effectiveDate;

    private Date expirationDate;

    private Integer quantity;

    private Integer paynum;

    private String recName;

    private Date recTime;

    private String recStatus;
    private String mname;
    private String relationmobile;
    private String location;

    private String description;

    private String mcUrl;

    /**
     * Because this is an Integer, toXML writes 0 as 0 and skips only null.
     */
    private Integer iskey;

    private String code;
    /*
     * 优先级
     */
    private String priority;

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getIskey() {
        return iskey;
    }

    public void setIskey(Integer iskey) {
        this.iskey = iskey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRelationmobile() {
        return relationmobile;
    }

    public void setRelationmobile(String relationmobile) {
        this.relationmobile = relationmobile;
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

    public String getMcUrl() {
        return mcUrl;
    }

    public void setMcUrl(String mcUrl) {
        this.mcUrl = mcUrl;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getPaynum() {
        return paynum;
    }

    public void setPaynum(Integer paynum) {
        this.paynum = paynum;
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

    /**
     * Output order comes from this array, not from the order in which fields are declared, so
     * description follows productName here though it is declared later. Each entry must sit at the
     * same index as its value in toXML.
     */
    private static String[] labels = { "pid", "mcid", "productName", "description", "imgsrc", "price", "effectiveDate",
            "expirationDate", "quantity", "paynum", "recName", "recTime", "recStatus", "mname", "relationmobile",
            "location", "mcUrl", "iskey", "code", "priority" };

    public String toXML() {
        StringBuffer sb = new StringBuffer();
        Object[] values = { pid, mcid, productName, description, imgsrc, price, effectiveDate, expirationDate,
                quantity, paynum, recName, recTime, recStatus, mname, relationmobile, location, mcUrl, iskey, code,
                priority };
        // Unlike in the HotVip and Magazine models, the hand-built root here matches the JAXB root
        // name exactly.
        sb.append("<merchantPayDiscount>");
        for (int i = 0; i < labels.length; i++) {
            // An empty string is skipped just like null, so a code or priority set to the empty
            // string does not appear in the output at all.
            if (!"".equals(values[i]) && values[i] != null) {
                sb.append("<");
                sb.append(labels[i] + ">");
                // code, priority and the other String fields go into CDATA, so values holding < or
                // & need no entity escaping.
                if (values[i] instanceof String) {
                    sb.append("<![CDATA[");
                    // split any "]]>" so the text cannot close the CDATA section
                    sb.append(ModelUtil.toString(values[i]).replace("]]>", "]]]]><![CDATA[>"));
                    sb.append("]]>");
                } else {
                    sb.append(ModelUtil.toString(values[i]));
                }
                sb.append("</");
                sb.append(labels[i]);
                sb.append(">");
            }
        }
        sb.append("</merchantPayDiscount>");
        return sb.toString();
    }
}
