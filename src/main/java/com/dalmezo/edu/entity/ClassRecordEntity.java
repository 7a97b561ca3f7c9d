/*
 * Plain data holder for one class-consumption record, with only getters and setters and no
 * persistence or parceling. No annotations rename its fields, so any name-based mapper fills them
 * by their exact field names, and renaming a field breaks that match.
 */
package com.dalmezo.edu.entity;

/**
 * 消课记录
 */
public class ClassRecordEntity {

    /**
     * Numeric course session identifier; as an int it stays 0 when never set.
     */
    private int coursetimeid;
    private String coursename;
    private String coursestage;
    private String havingtime;
    /**
     * Kept as a String, so class counts arrive as text and any arithmetic needs parsing by the
     * caller.
     */
    private String havingclasstimes;
    private String state;
    /**
     * An int rather than a boolean, so it holds whatever number the source provides instead of
     * only true or false.
     */
    private int isaicourse;
    private String havingclassway;
    private String coursetype;
    /**
     * Int count that stays 0 when the source omits it.
     */
    private int medal;
    private String whichweek;

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public String getWhichweek() {
        return whichweek;
    }

    public void setWhichweek(String whichweek) {
        this.whichweek = whichweek;
    }

    public int getCoursetimeid() {
        return coursetimeid;
    }

    public void setCoursetimeid(int coursetimeid) {
        this.coursetimeid = coursetimeid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getCoursestage() {
        return coursestage;
    }

    public void setCoursestage(String coursestage) {
        this.coursestage = coursestage;
    }

    public String getHavingtime() {
        return havingtime;
    }

    public void setHavingtime(String havingtime) {
        this.havingtime = havingtime;
    }

    public String getHavingclasstimes() {
        return havingclasstimes;
    }

    public void setHavingclasstimes(String havingclasstimes) {
        this.havingclasstimes = havingclasstimes;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getIsaicourse() {
        return isaicourse;
    }

    public void setIsaicourse(int isaicourse) {
        this.isaicourse = isaicourse;
    }

    public String getHavingclassway() {
        return havingclassway;
    }

    public void setHavingclassway(String havingclassway) {
        this.havingclassway = havingclassway;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(String coursetype) {
        this.coursetype = coursetype;
    }
}
