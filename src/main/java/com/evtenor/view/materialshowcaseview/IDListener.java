/*
 * Detach callback for ChatMaterialShowcase; wasDismissed is true only when hide() was called.
 */
package com.evtenor.view.materialshowcaseview;

/**
 * 表示ShowcaseView已经被移除了
 */
public interface IDListener {
    void onShowcaseDetached(ChatMaterialShowcase showcaseView, boolean wasDismissed);
}
