/*
 * Holds one shared set of filter results, created on the first instance() call. clear() resets
 * position to 0 and both strings to null.
 */
package com.evtenor.view.dropdownmenu.entity;

/**
 * 筛选结果：被选中的菜单位置和要显示在该菜单标题上的文字。全局一份，页面关闭时clear。
 */
public class FilterUrl {
    private static FilterUrl sInstance;

    public int position;
    public String positionTitle;
    public String singleGridPosition;

    public static FilterUrl instance() {
        if (sInstance == null) {
            sInstance = new FilterUrl();
        }
        return sInstance;
    }

    public void clear() {
        position = 0;
        positionTitle = null;
        singleGridPosition = null;
    }
}
