package com.evtenor.view.ViewpagerAnimation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages beside the current one about their vertical axis, by up to the given angle for
 * a page one full width away.
 */
public class RotateYTransformer implements ViewPager.PageTransformer {

    private final float mMaxRotate;

    public RotateYTransformer(float maxRotate) {
        mMaxRotate = maxRotate;
    }

    @Override
    public void transformPage(View page, float position) {
        float p = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(p * mMaxRotate);
    }
}
