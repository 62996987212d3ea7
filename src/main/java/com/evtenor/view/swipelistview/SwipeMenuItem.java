/*
 * Holds one swipe-menu button's settings through plain setters. SwipeMenuListView reads them as
 * package fields when it builds the button view.
 */
package com.evtenor.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width, background and an icon and/or a title.
 */
public class SwipeMenuItem {

    Drawable background;
    /**
     * Drawable resource id; 0 means the button gets no icon.
     */
    int icon;
    String title;
    /**
     * Passed to TextView.setTextSize, so it is in sp.
     */
    int titleSize = 15;
    int titleColor;
    /**
     * Used as the button's layout width in pixels; it stays 0 unless set.
     */
    int width;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
