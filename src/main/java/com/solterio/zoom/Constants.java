package com.solterio.zoom;

/**
 * Zoom 相关常量
 */
public interface Constants {
    // 开会用户类型：API 用户（无需登录，凭 zak 开会）
    int ZOOM_USER_TYPE_API_USER = 99;
    // Zoom 默认域名（SdkGetConfig 未给出时使用）
    String ZOOM_DEFAULT_DOMAIN = "zoom.us";
}
