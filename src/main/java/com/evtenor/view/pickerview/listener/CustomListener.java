/*
 * Callback interface that receives a View when a custom layout is used.
 */
package com.evtenor.view.pickerview.listener;

import android.view.View;

/**
 * 自定的layout监听
 */

public interface CustomListener {
    void customLayout(View v);
}
