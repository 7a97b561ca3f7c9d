/*
 * Read-only notice with no setters. When the JSON omits coursetimeid it stays 0 and links to no
 * lesson. detailurl needs a null check before its http prefix test.
 */
package com.dalmezo.edu.entity;

/**
 * 通知消息 (MessageRemind/GetDetail 的 data 数组)：课程提醒、作业提醒、学校公告
 */
public class NotifyEntity {

    private String title;
    /**
     * 内容(HTML)
     */
    private String content;
    private String createtimestr;
    /**
     * 关联的课次id，大于 0 时可打开课次详情
     */
    private int coursetimeid;
    private String imageurl;
    /**
     * 详情：网址，或不以 http 开头时为 HTML 文本
     */
    private String detailurl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetimestr() {
        return createtimestr;
    }

    public int getCoursetimeid() {
        return coursetimeid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDetailurl() {
        return detailurl;
    }
}
