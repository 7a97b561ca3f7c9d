/*
 * One cell of a month grid, filled field by field through setters. type separates blank padding
 * cells from real dates, and selector picks the highlight. A blank cell (type -1) need not set
 * year, month or day, which then stay 0.
 */
package com.dalmezo.edu.entity;

/**
 * 日历格子
 */
public class CalendarEntity {

    /**
     * 格子类型: -1 空白, 1 月初第一天, 2 第一行其余日期, 0 其他日期
     */
    private int type;
    private int year;
    /**
     * 月份, 从 1 开始
     */
    private int month;
    private int day;
    /**
     * 高亮: 0 无, 1 红, 2 绿, 3 今天
     */
    private int selector;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSelector() {
        return selector;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }
}
