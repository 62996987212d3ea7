/*
 * A GridView that swallows every ACTION_MOVE touch event, so it never scrolls on its own. Taps and
 * other actions go through the normal dispatch.
 */
package com.evtenor.view.selectimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 屏蔽滑动（ACTION_MOVE）事件，禁止GridView自身滚动。
 */
public class GrapeGridview extends GridView {

    public GrapeGridview(Context context) {
        super(context);

    }

    public GrapeGridview(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);

    }

    public GrapeGridview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the move as handled without passing it on, so drags neither scroll
        // the grid nor reach its children.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
