/*
 * Called with a finished filter's menu position, title text and value.
 */
package com.evtenor.view.dropdownmenu.interfaces;

/**
 * 筛选完成
 */
public interface OnFilterDoneListener {
    void onFilterDone(int position, String positionTitle, String urlValue);
}
