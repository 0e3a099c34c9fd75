/*
 * Holds one record as a mutable bean of six nullable wrapper properties, each with a plain getter
 * and setter and no checks. JAXB maps it to the root element monthStats through those pairs. It
 * has no hand-built toXML, so recTime is written in JAXB's default dateTime form.
 */
package com.cyraria.openfire.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "monthStats")
public class MonthStats {

    private Integer scid;

    /**
     * dcount and vcount are Integer, so an unset count reads as null rather than 0, and any caller
     * that sums them must check for null.
     */
    private Integer dcount;

    private Integer vcount;

    private String recName;

    private Date recTime;

    private String recStatus;

    public Integer getScid() {
        return scid;
    }

    public void setScid(Integer scid) {
        this.scid = scid;
    }

    public Integer getDcount() {
        return dcount;
    }

    public void setDcount(Integer dcount) {
        this.dcount = dcount;
    }

    public Integer getVcount() {
        return vcount;
    }

    public void setVcount(Integer vcount) {
        this.vcount = vcount;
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

}
