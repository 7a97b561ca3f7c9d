/*
 * Carousel item that is both a parsed JSON element and a LitePal row. Extending DataSupport lets
 * each instance be saved to and reloaded from its table. The title and detailurl setters are the
 * only way to change an item after parsing.
 */
package com.dalmezo.edu.entity;

import org.litepal.crud.DataSupport;

/**
 * 消息页轮播图(类与表对应)，Gson 解析 GetBanner 的 Data 数组，并缓存在本地
 */
public class BannerEntity extends DataSupport {

    private String title;
    /**
     * 分享描述
     */
    private String describe;
    private String imageurl;
    /**
     * 点击打开的网页，空则不可点击
     */
    private String detailurl;
    /**
     * 分享链接，空则不可分享
     */
    private String shareurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public String getShareurl() {
        return shareurl;
    }
}
