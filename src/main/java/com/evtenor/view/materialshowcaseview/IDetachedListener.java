/*
 * The same detach callback shape as IDListener, taking a MaterialShowcaseView.
 */
package com.evtenor.view.materialshowcaseview;

/**
 * 表示ShowcaseView已经被移除了
 */
public interface IDetachedListener {
    void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed);
}
