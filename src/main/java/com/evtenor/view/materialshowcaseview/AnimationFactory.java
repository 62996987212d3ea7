/*
 * Implements the showcase animations with View.animate() fades and a ValueAnimator for moving the
 * highlight; each listener is called from the animation's start or end action.
 */
package com.evtenor.view.materialshowcaseview;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

/**
 * 显示、隐藏showcase的渐变动画，以及把高亮点移到新位置的动画
 */
public class AnimationFactory implements IAnimationFactory {
    /**
     * Length in ms of the move to a new point.
     */
    private static final long MOVE_DURATION = 300L;

    @Override
    public void fadeInView(View target, long duration, final AnimationStartListener listener) {
        // Alpha is forced to 0 first so the fade always starts from transparent, even if the view
        // was already visible.
        target.setAlpha(0f);
        target.animate().alpha(1f).setDuration(duration).withStartAction(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationStart();
            }
        });
    }

    @Override
    public void fadeOutView(View target, long duration, final AnimationEndListener listener) {
        target.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd();
            }
        });
    }

    /**
     * Slides the highlight from where it is now to point.
     */
    @Override
    public void animateTargetToPoint(final MaterialShowcaseView showcaseView, final Point point) {
        // Captured once: setPosition stores each new Point instead of changing this one, so from
        // stays the start point for every frame.
        final Point from = showcaseView.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(MOVE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Linear blend by the eased fraction, e.g. moving from (100, 200) to (300, 100) at
                // fraction 0.5 gives (200, 150).
                showcaseView.setPosition(new Point(from.x + (int) ((point.x - from.x) * fraction),
                        from.y + (int) ((point.y - from.y) * fraction)));
            }
        });
        animator.start();
    }

    /**
     * ChatMaterialShowcase does not expose where its point is, so its point moves in one step.
     */
    @Override
    public void animateTargetToPointChat(ChatMaterialShowcase chatMaterialShowcase, Point point) {
        chatMaterialShowcase.setPosition(point);
        chatMaterialShowcase.invalidate();
    }
}
