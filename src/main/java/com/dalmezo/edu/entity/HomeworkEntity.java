/*
 * Read-only homework-list row with no setters, so every value comes from reflection-based parsing.
 * Date, week and time range arrive as separate display strings rather than one timestamp.
 */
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

    public String getWeek() {
        return week;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetage() {
        return coursetage;
    }

    public int getStar() {
        return star;
    }
}
