/*
 * Callback interface invoked on dismissal, receiving an arbitrary Object.
 */
package com.evtenor.view.pickerview.listener;

/**
 * 隐藏控件监听
 */

public interface OnDismissListener {
    void onDismiss(Object o);
}
