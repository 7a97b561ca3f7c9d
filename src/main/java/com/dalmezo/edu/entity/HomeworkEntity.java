package com.dalmezo.edu.entity;

/**
 * 作业列表的一项
 */
public class HomeworkEntity {

    private String date;
    private String week;
    private String timeRange;
    private String coursename;
    /**
     * 课程阶段
     */
    private String coursetage;
    /**
     * 作业评星 0-5
     */
    private int star;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getCoursetage() {
        return coursetage;
    }

    public void setCoursetage(String coursetage) {
        this.coursetage = coursetage;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
