/*
 * Menu entry holding text and an icon resource id; the only constructor sets the icon to 0.
 */
package com.dalmezo.commlib.widget.viewbottommenu;

/**
 * ViewBottomMenu 的菜单项: 文字 + 图标资源(0 为无图标)
 */
public class MenuItem {

    private int icon;
    private String text;

    public MenuItem(String text) {
        this.icon = 0;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
