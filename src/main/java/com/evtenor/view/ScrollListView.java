/*
 * Ties the title bar's background opacity to how far the registered head view has scrolled up. The
 * opacity is recomputed on every scroll and when the title bar is set.
 */
package com.evtenor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A MyListView under a see-through title bar: the bar's background fades in as the big head view
 * scrolls away under it.
 */
public class ScrollListView extends MyListView {

    private View mTitleLayout;
    private View mHeadView;

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleLayout(View titleLayout) {
        mTitleLayout = titleLayout;
        updateTitleAlpha();
    }

    public void addHeadViews(View headView) {
        mHeadView = headView;
        addHeaderView(headView);
    }

    public void setEndFootVisiable(boolean visible) {
        setFootVisible(visible);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTitleAlpha();
    }

    private void updateTitleAlpha() {
        if (mTitleLayout == null || mHeadView == null || mTitleLayout.getBackground() == null) {
            return;
        }
        int alpha = 255;
        // Once the head view is no longer attached to this list, it counts as scrolled away and
        // the bar stays fully opaque.
        if (mHeadView.getParent() == this) {
            // For example, a 400 px head and a 100 px bar give range 300, and a head top of -150
            // gives alpha 127. The floor of 1 keeps the division from dividing by zero.
            int range = Math.max(1, mHeadView.getHeight() - mTitleLayout.getHeight());
            alpha = Math.max(0, Math.min(255, -mHeadView.getTop() * 255 / range));
        }
        // mutate() keeps the alpha change from reaching other drawables that share the same state.
        Drawable background = mTitleLayout.getBackground().mutate();
        background.setAlpha(alpha);
    }
}
