/*
 * Receives display and dismissal events from a ChatMaterialShowcase; each registered listener is
 * told of dismissal once, after which the list is cleared.
 */
package com.evtenor.view.materialshowcaseview;

/**
 * 必须由已注册为ShowcaseView的任何对象实现。
 * <p>
 * 这个接口是用来定义当ShowcaseView的状态发生变化时,
 * 包括显示和消除
 */
public interface ISListener {
    void onShowcaseDisplayed(ChatMaterialShowcase showcaseView);

    void onShowcaseDismissed(ChatMaterialShowcase showcaseView);
}
