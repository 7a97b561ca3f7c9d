package com.dalmezo.tim.model;

import android.content.Context;

/**
 * 个人信息的接口
 *
 */
public interface ProfileSummary {
    /**
     * 获得头像资源
     * @return 本地头像资源
     */
    int getAvatarRes();

    /**
     * 获得头像URL
     * @return 头像URL
     */
    String getAvatarUrl();

    /**
     * 获得头像对应于的名称
     * @return 名称用于生成默认头像
     */
    String getName();

    /**
     * 获得身份标识
     * @return 身份标识
     */
    String getIdentify();

    /**
     * 显示界面
     * @param context context用于查找Activity跳转界面
     */
    void onClick(Context context);

    /**
     * 获取其他信息
     * @return 其他信息
     */
    String getDescription();
}
