/*
 * Stores an app version string and a start count as a LitePal table row; extending DataSupport
 * gives instances save and query methods against the local database.
 */
package com.dalmezo.edu.entity;

import org.litepal.crud.DataSupport;

/**
 * 引导界面信息实体类
 */
public class AppGuideEntity extends DataSupport {

    private String appversion;
    private int startcount;

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public int getStartcount() {
        return startcount;
    }

    public void setStartcount(int startcount) {
        this.startcount = startcount;
    }
}
