/*
 * Pairs a loaded class-time detail object with its class-time id string. Both are set once in the
 * constructor, and the class has no setters.
 */
package com.dalmezo.edu.event;

import com.dalmezo.edu.entity.ClassTimeDetailEntity;

/**
 * 课次详情获取成功，通知课次详情页的各个标签页刷新
 */
public class GetCouDetSucEvent {

    private ClassTimeDetailEntity classTimeDetailEntity;
    private String coursetimeid;

    public GetCouDetSucEvent(ClassTimeDetailEntity classTimeDetailEntity, String coursetimeid) {
        this.classTimeDetailEntity = classTimeDetailEntity;
        this.coursetimeid = coursetimeid;
    }

    public ClassTimeDetailEntity getClassTimeDetailEntity() {
        return classTimeDetailEntity;
    }

    public String getCoursetimeid() {
        return coursetimeid;
    }
}
