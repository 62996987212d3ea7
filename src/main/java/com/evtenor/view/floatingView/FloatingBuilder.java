/*
 * Collects the anchor, target and transition through chained setters and packs them into a
 * FloatingElement for Floating.startFloating.
 */
package com.evtenor.view.floatingView;

import android.view.View;

import com.evtenor.view.floatingView.effect.TranslateFloatingTransition;

/**
 * FloatingElement的构建器
 */
public class FloatingBuilder {
    private View mAnchorView;
    private View mTargetView;
    private TranslateFloatingTransition mTransition;

    /**
     * 飘动的起点
     */
    public FloatingBuilder anchorView(View anchorView) {
        mAnchorView = anchorView;
        return this;
    }

    /**
     * 飘动的控件，取其LayoutParams的宽高
     */
    public FloatingBuilder targetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    public FloatingBuilder floatingTransition(TranslateFloatingTransition transition) {
        mTransition = transition;
        return this;
    }

    /**
     * Passes the fields as they are, so any part that was never set reaches FloatingElement as
     * null.
     */
    public FloatingElement build() {
        return new FloatingElement(mAnchorView, mTargetView, mTransition);
    }
}
