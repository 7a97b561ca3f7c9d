/*
 * LitePal table row that records, per user and cached entity, a cache id, a counter and the last
 * update time; callers read and write these rows through the DataSupport methods it inherits.
 */
package com.dalmezo.edu.entity;

import org.litepal.crud.DataSupport;

/**
 * 存放全局缓存数据对象，使用数据库存储，存储了不同对象的缓存时间，以便在不同的阶段加载缓存信息
 */
public class DataCacheEntity extends DataSupport {

    private String entityName;
    private String cacheId;
    /**
     * Int counter that starts at 0; nothing in this class increments it.
     */
    private int findNum;
    /**
     * A long, so it holds values beyond the int range, such as millisecond clock readings.
     */
    private long lastUpdateTime;
    private String userId;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public int getFindNum() {
        return findNum;
    }

    public void setFindNum(int findNum) {
        this.findNum = findNum;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
