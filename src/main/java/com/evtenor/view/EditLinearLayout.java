/*
 * Keeps an enclosing ScrollView from intercepting a gesture that starts on a scrollable EditText.
 * Both views must be set through the setters first; until then, touches pass through unchanged.
 * The decision is made on the down event and cleared when the gesture ends or is cancelled.
 */
package com.evtenor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Holds a multi-line EditText inside a ScrollView: while a finger is on the EditText and its text
 * can scroll, the ScrollView is kept from taking the gesture, so the text scrolls instead.
 */
public class EditLinearLayout extends LinearLayout {

    private ScrollView mParentScrollView;
    private EditText mEditText;

    public EditLinearLayout(Context context) {
        super(context);
    }

    public EditLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollview(ScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    public void setEditeText(EditText editText) {
        mEditText = editText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mParentScrollView != null && mEditText != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                mEditText.getGlobalVisibleRect(rect);
                // Only the visible part of the EditText counts, so a touch where the ScrollView
                // has clipped it off leaves the gesture to the ScrollView.
                boolean onText = rect.contains((int) ev.getRawX(), (int) ev.getRawY());
                // Text that fits without scrolling in either direction leaves the ScrollView free,
                // for example a short note in a tall box.
                boolean canScroll = mEditText.canScrollVertically(1) || mEditText.canScrollVertically(-1);
                // The request is sent on every down event, so a touch outside the text clears any
                // block left from an earlier gesture.
                mParentScrollView.requestDisallowInterceptTouchEvent(onText && canScroll);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mParentScrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // This layout never intercepts on its own account; it only steers the parent and returns
        // the LinearLayout default.
        return super.onInterceptTouchEvent(ev);
    }
}
