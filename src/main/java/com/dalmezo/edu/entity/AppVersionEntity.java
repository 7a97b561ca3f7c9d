/*
 * Read-only holder for version-update data. With no setters, every field is filled by
 * reflection-based JSON parsing, and a missing forceupdate key leaves it false.
 */
package com.dalmezo.edu.entity;

/**
 * 版本更新信息 (GetVersionUpdate 的 data)
 */
public class AppVersionEntity {

    /**
     * 最新版本号, 例如 1.2.3
     */
    private String version;
    /**
     * 是否强制更新
     */
    private boolean forceupdate;
    /**
     * 更新内容
     */
    private String updateinfo;
    /**
     * 安装包下载地址
     */
    private String apkurl;

    public String getVersion() {
        return version;
    }

    public boolean isForceupdate() {
        return forceupdate;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public String getApkurl() {
        return apkurl;
    }
}
