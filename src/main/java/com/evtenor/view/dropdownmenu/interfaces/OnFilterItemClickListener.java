/*
 * Called with the list item the user picked in a filter list.
 */
package com.evtenor.view.dropdownmenu.interfaces;

/**
 * 筛选列表条目点击
 */
public interface OnFilterItemClickListener<T> {
    void onItemClick(T item);
}
