package com.evtenor.view.floatingView.effect;

import android.view.View;

/**
 * 飘动效果：向上平移并渐隐
 */
public class TranslateFloatingTransition {
    private static final float TRANSLATE_Y = -300f;
    private static final long DURATION = 1500L;

    /**
     * Moves the view up by 300 px while fading it out over 1.5 s, then runs endAction.
     */
    public void applyFloating(View view, Runnable endAction) {
        view.animate().translationYBy(TRANSLATE_Y).alpha(0f).setDuration(DURATION).withEndAction(endAction);
    }
}
