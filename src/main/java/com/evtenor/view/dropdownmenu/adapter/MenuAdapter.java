package com.evtenor.view.dropdownmenu.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Supplies DropDownMenu with its tabs and, for each tab, the panel that drops down under it.
 */
public interface MenuAdapter {
    /**
     * 菜单个数
     */
    int getMenuCount();

    /**
     * 菜单标题
     */
    String getMenuTitle(int position);

    /**
     * 面板底部留给半透明背景的高度(px)，点击该处收起菜单
     */
    int getBottomMargin(int position);

    /**
     * 第position个菜单的面板，parentContainer是放面板的容器
     */
    View getView(int position, FrameLayout parentContainer);
}
