/*
 * Fragment base that defers its one-time data load until the fragment is both attached to a
 * created activity and visible to the user. onActivityCreated marks the fragment prepared and
 * calls prepareData, while setUserVisibleHint and onResume report visibility. Both paths lead to
 * lazyLoad, which calls lazyLoadData once and never again for this instance. The root view is kept
 * when the view is recreated, so initView runs only once per instance.
 */
package com.dalmezo.commlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 懒加载基类Fragment
 */
public abstract class BaseLazyFragment extends Fragment {
    private boolean isFirst = true;//第一次可视
    protected boolean isVisible;//是否可视
    private boolean isPrepared;//Activity是否已创建完成

    protected View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because mRootView is reused, a view restored from the back stack is returned as it is
        // instead of being inflated again.
        if (mRootView == null) {
            mRootView = initView(inflater, container, savedInstanceState);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        prepareData();
    }

    /**
     * 在onActivityCreated时调用，用于准备数据
     */
    protected abstract void prepareData();

    /**
     * 懒加载的时候数据的初始化，此方法仅在第一次可见时调用
     */
    protected abstract void lazyLoadData();

    /**
     * 界面布局初始化
     *
     * @return RootView
     */
    protected abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Fragment不可见的时候调用
     */
    protected void onInvisible() {

    }

    /**
     * 设置Fragment的显示与隐藏，此方法在是否可见发生变化的时候调
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Sends the true hint again on resume, so a fragment already marked visible gets its load once
     * onActivityCreated has run; isFirst keeps it from loading twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * 懒加载调控中心，此方法在加载的时候会多次触发调用，因此需要控制加载条件
     */
    protected void lazyLoad() {
        if (isPrepared && isVisible && isFirst) {
            lazyLoadData();
            isFirst = false;
        }
    }
}
