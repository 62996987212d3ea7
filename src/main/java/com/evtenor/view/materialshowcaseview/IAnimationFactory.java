/*
 * Fade and point animations for the showcase views: fadeInView reports through
 * AnimationStartListener when its animation begins and fadeOutView through AnimationEndListener
 * when it ends, which ChatMaterialShowcase uses to appear and then remove itself.
 */
package com.evtenor.view.materialshowcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * 创建动画
 */
public interface IAnimationFactory {
    void fadeInView(View target, long duration, AnimationStartListener listener);

    void fadeOutView(View target, long duration, AnimationEndListener listener);

    void animateTargetToPoint(MaterialShowcaseView showcaseView, Point point);

    void animateTargetToPointChat(ChatMaterialShowcase chatMaterialShowcase, Point point);

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }

}
