/*
 * Holds the anchor, target and transition for one floating effect in final fields. The fields are
 * package-visible so Floating reads them directly, and only code in this package can construct it.
 */
package com.evtenor.view.floatingView;

import android.view.View;

import com.evtenor.view.floatingView.effect.TranslateFloatingTransition;

/**
 * 一次飘动：从anchorView的位置出发，飘动的是targetView，效果是transition。由FloatingBuilder创建。
 */
public class FloatingElement {
    final View anchorView;
    final View targetView;
    final TranslateFloatingTransition transition;

    FloatingElement(View anchorView, View targetView, TranslateFloatingTransition transition) {
        this.anchorView = anchorView;
        this.targetView = targetView;
        this.transition = transition;
    }
}
