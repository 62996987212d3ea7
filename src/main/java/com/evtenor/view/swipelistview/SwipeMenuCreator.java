package com.evtenor.view.swipelistview;

/**
 * Fills the swipe menu of each new list row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
