package com.dalmezo.commlib.widget.xrecyclerview;

/**
 * States that refresh header implementations move through while being pulled and released.
 */
interface BaseRefreshHeader {

    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    /**
     *  手指一直在往下移滑动刷新控件
     * @param delta 滑动距离
     */
    void onMove(float delta);

    /**
     * 手指放开，开启刷新
     * @return true - 距离可以出发刷新
     *        false - 没有达到出发刷新的距离
     */
    boolean releaseAction();

    /**
     * 恢复正常状态
     */
    void refreshComplete();
}
