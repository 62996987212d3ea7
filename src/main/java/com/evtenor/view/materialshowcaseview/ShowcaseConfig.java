/*
 * Holds the delay, fade duration and mask color, with defaults of 0 ms, 100 ms and a fixed mask
 * color; only the delay has a setter.
 */
package com.evtenor.view.materialshowcaseview;

import android.graphics.Color;

/**
 * 一组showcase共用的设置：显示前的延时、淡入淡出时长和遮罩颜色
 */
public class ShowcaseConfig {
    private long mDelay = 0;
    private long mFadeDuration = 100;
    private int mMaskColor = Color.parseColor("#c8000000");

    public long getDelay() {
        return mDelay;
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getFadeDuration() {
        return mFadeDuration;
    }

    public int getMaskColor() {
        return mMaskColor;
    }
}
