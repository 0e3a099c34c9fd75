/*
 * Holds one discount rule record as a mutable bean whose seven wrapper-typed properties are set
 * and read through plain getter and setter pairs, with no checks, and every property stays null
 * until it is set. JAXB maps the bean to the root element merchantDiscountRule through those
 * public pairs. Unlike the other models here that have toXML, it has no hand-built XML of its own.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 打折策略
 */
@XmlRootElement(name = "merchantDiscountRule")
public class MerchantDiscountRule {

    private Integer mcdid;

    private String type;

    private Integer amount;

    private Integer mcdrid;

    private String recName;

    /**
     * JAXB writes this Date in its default dateTime form, not in the yyyy-MM-dd HH:mm:ss pattern
     * that ModelUtil produces for the hand-built models.
     */
    private Date recTime;

    private String recStatus;

    public Integer getMcdid() {
        return mcdid;
    }

    public void setMcdid(Integer mcdid) {
        this.mcdid = mcdid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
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

    public Integer getMcdrid() {
        return mcdrid;
    }

    public void setMcdrid(Integer mcdrid) {
        this.mcdrid = mcdrid;
    }
}
