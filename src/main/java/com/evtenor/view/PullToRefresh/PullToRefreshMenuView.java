/*
 * Builds the SwipeMenuListView that PullToRefreshBase wraps, adds a hidden loading footer to it,
 * and watches its scrolling for the end of the list. When the end is reached with scroll loading
 * on and no refresh running, it marks the view refreshing, shows the footer and asks the listener
 * for more. onRefreshComplete hides the footer again. Pull-down is allowed only when the list is
 * empty or scrolled fully to its top.
 */
package com.evtenor.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.view.swipelistview.SwipeMenuListView;

/**
 * Pull-to-refresh around a SwipeMenuListView. With scroll loading on, reaching the last row shows
 * a "正在加载..." footer and calls onPullUpToRefresh once until onRefreshComplete.
 */
public class PullToRefreshMenuView extends PullToRefreshBase<SwipeMenuListView> {

    private TextView mFooter;

    public PullToRefreshMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setText("正在加载...");
        // 50 dp in pixels; for example, density 2.0 gives 100 px.
        mFooter.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        mFooter.setVisibility(View.GONE);
        // Wrapped, so that the hidden footer takes no room in the list.
        LinearLayout footerWrap = new LinearLayout(context);
        footerWrap.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as not selectable, so a tap on the footer gives no item click.
        listView.addFooterView(footerWrap, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total counts the footer row too, so total > 1 needs at least one real row, and
                // first + visible >= total means the footer row is on screen.
                if (isScrollLoadEnabled() && !isRefreshing() && mRefreshListener != null
                        && total > 1 && first + visible >= total) {
                    // Set before the listener is called, so the isRefreshing() check already sees
                    // the load as running.
                    setRefreshing(true);
                    mFooter.setVisibility(View.VISIBLE);
                    mRefreshListener.onPullUpToRefresh(PullToRefreshMenuView.this);
                }
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        SwipeMenuListView listView = getRefreshableView();
        // The first child's top at or below the top padding means no row is scrolled off above the
        // list.
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        mFooter.setVisibility(View.GONE);
    }
}
