/*
 * Bill line item read from JSON, where @SerializedName binds differently named keys to these
 * fields.
 */
package com.dalmezo.edu.entity;

import com.google.gson.annotations.SerializedName;

/**
 * CC币账单实体类
 */
public class ClongcoinBillEntity {

    /**
     * Gson fills id from the DetailId key, and likewise for the fields below; the Java names can
     * change freely but the annotation strings must match the incoming keys.
     */
    @SerializedName("DetailId")
    private String id;
    @SerializedName("Remark")
    private String name;
    @SerializedName("CreateTime")
    private String billtime;
    @SerializedName("TypeId")
    private String billtype;
    /**
     * Count is read into an int, so a non-numeric Count value makes Gson parsing fail.
     */
    @SerializedName("Count")
    private int billnum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBilltime() {
        return billtime;
    }

    public void setBilltime(String billtime) {
        this.billtime = billtime;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public int getBillnum() {
        return billnum;
    }

    public void setBillnum(int billnum) {
        this.billnum = billnum;
    }
}
