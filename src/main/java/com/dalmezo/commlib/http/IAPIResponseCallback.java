package com.dalmezo.commlib.http;

/**
 * 返回状态信息回调类，用于网络结果成功和失败的状态回调
 */
public interface IAPIResponseCallback {
    /**
     * @param buz 用于标注请求类型的唯一码，用于在返回时分类回调处理
     * @param tag 用于标注请求类型的自定义码，用于在返回时分类回调处理
     */
    void onError(int buz, String tag);
    /**
     * @param buz 用于标注请求类型的唯一码，用于在返回时分类回调处理
     * @param tag 用于标注请求类型的自定义码，用于在返回时分类回调处理
     * @param obj 返回数据
     */
    void onSuccess(int buz, String tag, String obj);
}
