package com.dalmezo.edu.entity;

import org.litepal.crud.DataSupport;

/**
 * 推送未读计数(类与表对应)，每个用户每个类别一行，按 "type = ? and userid = ?" 保存
 */
public class PushInfoEntity extends DataSupport {

    /**
     * 推送类别: 1 课程提醒, 2 作业提醒, 3 系统消息, 4 学校公告
     */
    private int type;
    /**
     * 未读数量, 0 为已读
     */
    private int count;
    /**
     * 所属用户 (User.getId())
     */
    private String userid;

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
