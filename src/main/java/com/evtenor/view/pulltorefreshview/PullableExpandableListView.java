/*
 * Expandable list that tells a pull-to-refresh container when a pull may start. A pull-down is
 * allowed only when the list is empty or its first row sits fully at the top; a pull-up is never
 * allowed.
 */
package com.evtenor.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 下拉刷新组件控件的可扩展列表视图
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {
    public PullableExpandableListView(Context context) {
        super(context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean canPullDown() {
        // getCount is checked first because getChildAt(0) returns null when no rows are shown; the
        // top >= 0 test rejects a first row that is partly scrolled off.
        if (getCount() == 0) {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0) {
            // 滑到ListView的顶部了
            return true;
        } else
            return false;
    }

    public boolean canPullUp() {
        return false;
    }

}
