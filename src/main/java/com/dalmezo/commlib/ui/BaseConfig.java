/*
 * Holds the values BaseActivity reads in onCreate: the layout to inflate, the status bar text
 * mode, the id of a placeholder view to size as the status bar, and that view's background color.
 * The shorter constructors fill the remaining values with null or 0. For both the view id and the
 * color, 0 means unset, so a color value of 0 is treated as no color.
 */
package com.dalmezo.commlib.ui;

/**
 * 基类BaseActivity的配置类，用来定义资源
 */
public class BaseConfig {

    private int layoutResId;
    private StatusBarTextMode textMode;
    private int statusBarViewId;
    private int statusBarColor;

    public BaseConfig(int layoutResId) {
        this.layoutResId = layoutResId;
        this.textMode = null;
        this.statusBarViewId = 0;
        this.statusBarColor = 0;
    }

    public BaseConfig(int layoutResId, StatusBarTextMode textMode) {
        this.layoutResId = layoutResId;
        this.textMode = textMode;
        this.statusBarViewId = 0;
        this.statusBarColor = 0;
    }

    public BaseConfig(int layoutResId, StatusBarTextMode textMode, int statusBarViewId) {
        this.layoutResId = layoutResId;
        this.textMode = textMode;
        this.statusBarViewId = statusBarViewId;
        this.statusBarColor = 0;
    }

    public BaseConfig(int layoutResId, StatusBarTextMode textMode, int statusBarViewId, int statusBarColor) {
        this.layoutResId = layoutResId;
        this.textMode = textMode;
        this.statusBarViewId = statusBarViewId;
        this.statusBarColor = statusBarColor;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public StatusBarTextMode getTextMode() {
        return textMode;
    }

    public void setTextMode(StatusBarTextMode textMode) {
        this.textMode = textMode;
    }

    public int getStatusBarViewId() {
        return statusBarViewId;
    }

    public void setStatusBarViewId(int statusBarViewId) {
        this.statusBarViewId = statusBarViewId;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    /**
     * black makes BaseActivity turn the status bar icons dark and give the placeholder a white
     * background when no color is set; white and null leave the icons as they are.
     */
    public enum StatusBarTextMode {
        white,
        black
    }
}
