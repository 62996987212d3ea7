package com.evtenor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView that shows all its rows at once, for use inside a scroll view.
 */
public class ScrollListView2 extends MyListView2 {

    public ScrollListView2(Context context) {
        super(context);
    }

    public ScrollListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
