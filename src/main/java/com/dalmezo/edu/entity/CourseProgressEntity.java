/*
 * Plain holder for one course's progress figures, with no persistence, parceling or rename
 * annotations, so a name-based mapper fills each field from a key of the same name.
 */
package com.dalmezo.edu.entity;

/**
 * 孩子课程进度实体类
 */
public class CourseProgressEntity {

    private int coursetimeid;
    /**
     * Start and end counts are separate ints; nothing here checks that one does not exceed the
     * other, and both default to 0 when unset.
     */
    private int startcoursecount;
    private String coursename;
    private int endcoursecount;
    /**
     * Status is free text; no set of allowed values is enforced in this class.
     */
    private String status;
    /**
     * contractid and coursealias share names and int types with fields on CourseEntity, though no
     * code here converts between the two types.
     */
    private int contractid;
    private int coursealias;
    private String schemename;

    public int getCoursetimeid() {
        return coursetimeid;
    }

    public void setCoursetimeid(int coursetimeid) {
        this.coursetimeid = coursetimeid;
    }

    public int getStartcoursecount() {
        return startcoursecount;
    }

    public void setStartcoursecount(int startcoursecount) {
        this.startcoursecount = startcoursecount;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public int getEndcoursecount() {
        return endcoursecount;
    }

    public void setEndcoursecount(int endcoursecount) {
        this.endcoursecount = endcoursecount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getContractid() {
        return contractid;
    }

    public void setContractid(int contractid) {
        this.contractid = contractid;
    }

    public int getCoursealias() {
        return coursealias;
    }

    public void setCoursealias(int coursealias) {
        this.coursealias = coursealias;
    }

    public String getSchemename() {
        return schemename;
    }

    public void setSchemename(String schemename) {
        this.schemename = schemename;
    }
}
