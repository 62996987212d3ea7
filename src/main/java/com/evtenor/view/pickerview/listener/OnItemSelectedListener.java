/*
 * Callback interface that receives the integer index of a selected item.
 */
package com.evtenor.view.pickerview.listener;

/**
 * 描述：数据设置完成的监听
 */

public interface OnItemSelectedListener {
    void onItemSelected(int index);

}
