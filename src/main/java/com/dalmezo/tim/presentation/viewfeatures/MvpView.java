package com.dalmezo.tim.presentation.viewfeatures;

/**
 *  视图层基类
 */
public interface MvpView {
}
