/*
 * Pull-to-refresh works by growing the height of the header row to follow the finger while the
 * list is at its top; letting go past the threshold calls the refresh listener. Load-more is
 * started from a private scroll listener or from a tap on the footer. mRefreshing and mLoading
 * block each other, and only onRefreshComplete and onLoadMoreComplete clear them, so the owner
 * must call these when a request finishes. A scroll listener set by the caller is stored and fed
 * each event after this class's own handling.
 */
package com.evtenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and a load-more footer, both off until switched on. The
 * refresh header is always the list's first row (hidden while idle), so item positions are one
 * higher than adapter positions. Inside a scroll view it shows all its rows. An empty list loads
 * by itself once, before any load; after that a tap on the footer loads it, or, with automatic
 * load-more on, the user's scrolling to the end: one page for each scroll.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView mHeadText;
    private final TextView mFootText;
    private final int mRefreshHeight;
    /**
     * mLoadedOnce ends the empty-list auto load after the first load. mScrolled is true while a
     * scroll is not idle.
     */
    private boolean mCanRefresh, mCanLoadMore, mAutoLoadMore, mRefreshing, mLoading, mLoadedOnce, mScrolled;
    /**
     * -1 marks that no ACTION_DOWN was seen; the first move then supplies the start point.
     */
    private float mDownY = -1;
    /**
     * Current header height in pixels from the ongoing pull; 0 when no pull is shown.
     */
    private int mPull;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnScrollListener mUserScrollListener;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50dp is both the pull needed to refresh and the footer height, for example 150px at
        // density 3.
        mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        mHeadText = newRowText(context, "下拉刷新");
        mHeadText.setHeight(0);
        // The header is added as a non-selectable row with height 0, so it takes position 0 but
        // shows nothing while idle.
        addHeaderView(wrap(mHeadText), null, false);
        mFootText = newRowText(context, "加载更多");
        mFootText.setHeight(mRefreshHeight);
        mFootText.setVisibility(GONE);
        mFootText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(mFootText), null, false);
        // The super call is needed because this class's setOnScrollListener override only stores
        // the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrolled = scrollState != SCROLL_STATE_IDLE;
                if (mUserScrollListener != null) {
                    mUserScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A load starts when the last row is visible and either automatic load-more is on
                // during a user scroll, or nothing has loaded yet and only header and footer rows
                // exist. For an empty adapter totalItemCount is 2, which equals the 1 header plus
                // 1 footer, even while the footer is GONE.
                if ((mAutoLoadMore && mScrolled || !mLoadedOnce && totalItemCount <= getHeaderViewsCount() + getFooterViewsCount())
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
                if (mUserScrollListener != null) {
                    mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private static TextView newRowText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    private static View wrap(View view) {
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mUserScrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Inside a scroll view the height arrives UNSPECIFIED. A very large AT_MOST makes
            // ListView measure every row; the shift keeps the size within a MeasureSpec's size
            // bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        // Reply handlers call this off the UI thread, so the footer changes there.
        post(new Runnable() {
            @Override
            public void run() {
                // mCanLoadMore is read when the runnable runs, so the last value set wins.
                mFootText.setVisibility(mCanLoadMore ? VISIBLE : GONE);
            }
        });
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Shows or hides the footer row without changing whether more can be loaded. */
    protected void setFootVisible(boolean visible) {
        mFootText.setVisibility(visible ? VISIBLE : GONE);
    }

    private void startLoadMore() {
        // Calls made during a load or a refresh, or with no listener set, do nothing.
        if (mCanLoadMore && !mLoading && !mRefreshing && mLoadMoreListener != null) {
            mLoading = true;
            mLoadedOnce = true;
            // Clearing mScrolled means that continuing the same scroll cannot start a second load
            // until the scroll state changes again.
            mScrolled = false;
            mFootText.setText("正在加载...");
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Until this is called, mLoading stays true and no further load can start.
     */
    public void onLoadMoreComplete() {
        mLoading = false;
        mFootText.setText("加载更多");
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeadText.setText("下拉刷新");
        mHeadText.setHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCanRefresh && !mRefreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY < 0) {
                        mDownY = ev.getY();
                    }
                    // The header grows at half the finger's travel; a 300px drag gives 150px,
                    // which reaches the threshold at density 3.
                    int pull = (int) ((ev.getY() - mDownY) / 2);
                    // The pull is only handled while the header row is the first visible one.
                    // mPull > 0 keeps handling a push back up until the header shrinks to 0.
                    // Returning true keeps the list from scrolling while the header follows the
                    // finger.
                    if (getFirstVisiblePosition() == 0 && (pull > 0 || mPull > 0)) {
                        mPull = Math.max(pull, 0);
                        mHeadText.setHeight(mPull);
                        mHeadText.setText(mPull >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDownY = -1;
                    // A cancel never starts a refresh. During a refresh the header stays at the
                    // threshold height and the pull handling above is skipped until
                    // onRefreshComplete.
                    if (mPull >= mRefreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mRefreshing = true;
                        mHeadText.setHeight(mRefreshHeight);
                        mHeadText.setText("正在刷新...");
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh();
                        }
                    } else if (mPull > 0) {
                        mHeadText.setHeight(0);
                    }
                    if (mPull > 0) {
                        // The list saw no moves, so the lift must not count as a row tap.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        mPull = 0;
                    }
                    break;
            }
        }
        // Every event the pull did not consume still reaches ListView for normal scrolling and row
        // taps.
        return super.onTouchEvent(ev);
    }
}
