/*
 * A panel moved only by translationX, between -width (hidden off the left edge) and 0 (open).
 * openLayer and closeLayer set mOpened and fire onOpen or onClose first. moveTo then slides or
 * jumps the panel; when it arrives, moveTo hides the panel if it is closed and fires onOpened or
 * onClosed. While the panel is open and sliding is enabled, interception watches for a leftward
 * drag past the touch slop. onTouchEvent then makes the panel follow the finger leftward only, and
 * on release the panel either closes or springs back.
 */
package com.evtenor.view.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the left edge over the screen. openLayer/closeLayer move it; while
 * sliding is enabled an open panel can also be pushed back out with the finger.
 */
public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private boolean mOpened, mSlidingEnabled = true, mDragging;
    private float mDownX;
    private final int mTouchSlop;
    private OnInteractListener mListener;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The panel starts hidden; openLayer places it off-screen before it is first shown.
        setVisibility(INVISIBLE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smoothAnim) {
        mOpened = true;
        if (mListener != null) {
            mListener.onOpen();
        }
        if (getVisibility() != VISIBLE) {
            // Placing the panel at -width before it becomes visible makes it slide in instead of
            // flashing at its open position.
            setTranslationX(-getWidth());
            setVisibility(VISIBLE);
        }
        moveTo(0, smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        mOpened = false;
        if (mListener != null) {
            mListener.onClose();
        }
        moveTo(-getWidth(), smoothAnim);
    }

    private void moveTo(float x, boolean smooth) {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                // The end action reads mOpened when it runs, not when it is created, so it reports
                // whatever state the most recent open or close call set.
                if (!mOpened) {
                    setVisibility(INVISIBLE);
                }
                if (mListener != null) {
                    if (mOpened) {
                        mListener.onOpened();
                    } else {
                        mListener.onClosed();
                    }
                }
            }
        };
        // Cancels any slide already running so that the new target replaces it.
        animate().cancel();
        if (smooth) {
            animate().translationX(x).setDuration(250).withEndAction(end).start();
        } else {
            setTranslationX(x);
            end.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || !mOpened) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX - ev.getRawX() > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || !mOpened) {
            return super.onTouchEvent(ev);
        }
        // dx is capped at 0, so the panel can only move left of its open position; a rightward
        // drag leaves it at 0.
        float dx = Math.min(0, ev.getRawX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release rule is a third of the width: with a width of 300, a drag of 120
                // (more than 100) closes the panel, while a drag of 80 springs it back through
                // moveTo(0), which keeps mOpened true and fires onOpened again.
                if (-dx > getWidth() / 3f) {
                    closeLayer(true);
                } else {
                    moveTo(0, true);
                }
                break;
        }
        // While the panel is open, it consumes every event of the gesture.
        return true;
    }
}
