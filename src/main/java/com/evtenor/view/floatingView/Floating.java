/*
 * Plays a one-shot effect for a FloatingElement. Its target view is added to the activity's decor
 * view at the anchor's top-left corner and handed to the element's transition. The view is removed
 * again when the transition runs its end action.
 */
package com.evtenor.view.floatingView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays floating effects over an activity: the target view is put on the window's decor view
 * exactly over the anchor, runs its transition and is removed afterwards.
 */
public class Floating {
    private final Activity mActivity;

    public Floating(Activity activity) {
        mActivity = activity;
    }

    public void startFloating(FloatingElement element) {
        final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        final View targetView = element.targetView;
        int[] anchorLocation = new int[2];
        int[] decorLocation = new int[2];
        element.anchorView.getLocationOnScreen(anchorLocation);
        decorView.getLocationOnScreen(decorLocation);
        ViewGroup.LayoutParams targetParams = targetView.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetParams.width, targetParams.height,
                Gravity.TOP | Gravity.LEFT);
        // The margins are the anchor's screen position minus the decor view's, e.g. an anchor at
        // (120, 900) with the decor at (0, 60) gives left 120 and top 840.
        params.leftMargin = anchorLocation[0] - decorLocation[0];
        params.topMargin = anchorLocation[1] - decorLocation[1];
        // targetView needs LayoutParams and no parent at this point, since addView rejects a child
        // that already has one.
        decorView.addView(targetView, params);
        element.transition.applyFloating(targetView, new Runnable() {
            @Override
            public void run() {
                decorView.removeView(targetView);
            }
        });
    }
}
