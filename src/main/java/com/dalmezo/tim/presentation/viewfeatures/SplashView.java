package com.dalmezo.tim.presentation.viewfeatures;

/**
 * Splash screen view that is asked for the login state and told where to navigate.
 */
public interface SplashView extends MvpView{

    /**
     * 用户是否已登录
     */
    boolean isUserLogin();

    void navToLogin();

    void navToHome();
}
