/*
 * Builds a round orange "+" button, places it at the parent's bottom-right corner and lets the
 * user drag it. The touch listener handles every event itself and moves the button only by
 * translation, so its layout position stays at the corner. A press becomes a drag once the finger
 * moves further than the system touch slop. After that, moves shift the button, kept inside the
 * parent's bounds. A lift with no drag fires the click listener through performClick.
 */
package com.evtenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A round button floating over a RelativeLayout. It can be dragged anywhere inside the layout; a
 * tap without a drag calls the click listener.
 */
public class FloatDragView {

    public static View addFloatDragView(Activity activity, final RelativeLayout parent, View.OnClickListener clickListener) {
        float density = activity.getResources().getDisplayMetrics().density;
        // 56dp in pixels, used for both width and height; at density 2 this is 112px, and the 20dp
        // margins become 40px.
        int size = (int) (56 * density);
        TextView button = new TextView(activity);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.parseColor("#FF8A00"));
        button.setBackgroundDrawable(circle);
        button.setText("+");
        button.setTextSize(30);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.rightMargin = params.bottomMargin = (int) (20 * density);
        parent.addView(button, params);
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        button.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the finger position minus the current offset, so that on a move
                        // raw - down gives the new translation with the same grip. For example,
                        // with translation 30 and a down at raw x 200, downX is 170; a move to 250
                        // gives tx 80.
                        downX = event.getRawX() - v.getTranslationX();
                        downY = event.getRawY() - v.getTranslationY();
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float tx = event.getRawX() - downX;
                        float ty = event.getRawY() - downY;
                        // The gap between the would-be and current translation is how far the
                        // finger has moved since the down. Once it passes the slop, dragging stays
                        // true until the next ACTION_DOWN.
                        if (!dragging && Math.hypot(tx - v.getTranslationX(), ty - v.getTranslationY()) > touchSlop) {
                            dragging = true;
                        }
                        // getLeft and getRight ignore translation, so the limits are fixed. With
                        // left 500, right 612 and a parent 720 wide, translation X is held within
                        // -500 to 108.
                        if (dragging) {
                            // Kept inside the parent.
                            v.setTranslationX(Math.max(-v.getLeft(), Math.min(tx, parent.getWidth() - v.getRight())));
                            v.setTranslationY(Math.max(-v.getTop(), Math.min(ty, parent.getHeight() - v.getBottom())));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            // The listener consumes every event, so the view's own click detection
                            // never runs; this call is the only way clickListener is reached.
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
        // The button is returned so the caller can hide or remove it.
        return button;
    }
}
