package com.evtenor.view.quickreturn;

import android.view.View;
import android.widget.AbsListView;

/**
 * Turns a list's scroll callbacks into how far its content moved since the last call (positive
 * when the content moves down, i.e. the user scrolls back towards the top) and tells when the
 * list comes to rest.
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {
    private OnListViewScrollListener mListener;
    private int mLastFirstVisibleItem;
    private int mLastTop;

    public ListViewScrollObserver(AbsListView listView) {
        listView.setOnScrollListener(this);
    }

    public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mListener != null) {
            mListener.onScrollIdle(scrollState == SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int top = firstChild.getTop();
        int delta;
        if (firstVisibleItem == mLastFirstVisibleItem) {
            delta = top - mLastTop;
        } else if (firstVisibleItem > mLastFirstVisibleItem) {
            // A row went off the top: count the part of the new first row already scrolled away.
            delta = top - firstChild.getHeight() - mLastTop;
        } else {
            delta = top + firstChild.getHeight() - mLastTop;
        }
        mLastFirstVisibleItem = firstVisibleItem;
        mLastTop = top;
        if (mListener != null && delta != 0) {
            mListener.onScrollUpDownChanged(delta, firstVisibleItem, delta > 0, firstVisibleItem == 0 && top >= 0);
        }
    }

    public interface OnListViewScrollListener {
        /**
         * @param scrollY          内容移动的距离，正数为向下(回到顶部方向)
         * @param firstVisibleItem 第一个可见条目
         * @param isPullDown       是否向下移动
         * @param isFirst          是否已在列表顶部
         */
        void onScrollUpDownChanged(int scrollY, int firstVisibleItem, boolean isPullDown, boolean isFirst);

        /**
         * @param idle 列表是否已停止滚动
         */
        void onScrollIdle(boolean idle);
    }
}
