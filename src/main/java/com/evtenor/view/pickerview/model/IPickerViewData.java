/*
 * Contract for picker items: the text to display and an Integer id.
 */
package com.evtenor.view.pickerview.model;

/**
 * 描述：数据选择器接口
 */


public interface IPickerViewData {
    /**
     * pickerview 调用getPickerViewText方法获取的内容
     */
    String getPickerViewText();

    Integer getPickerViewId();
}
