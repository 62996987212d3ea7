/*
 * Wraps one Pullable child between two status text rows and moves all three by an offset taken
 * from the finger. dispatchTouchEvent adds half the vertical motion to pullDownY or pullUpY,
 * switches between INIT and the release states at refreshDist, and cancels the event for the child
 * while pulled; on release it starts refreshing or loading, calls the listener, and animates with
 * moveBack. onLayout places the rows from the offset. refreshFinish or loadmoreFinish shows the
 * result, and a second later the layout returns to INIT and slides closed.
 */
package com.evtenor.view.pulltorefreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局。布局里放一个实现Pullable的子控件，本控件在它上下各加一行状态文字：
 * 子控件在顶部时可以下拉，在底部时可以上拉，拉过状态行高度后松手即开始刷新/加载并回调
 * OnRefreshListener，完成后调用refreshFinish/loadmoreFinish(0成功，1失败)收回。
 */
public class PullToRefreshLayout extends ViewGroup {
    /**
     * The state picks the row texts and where moveBack stops; DONE is entered only through
     * finish().
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    private int state = INIT;
    private OnRefreshListener mListener;
    /**
     * 下拉的距离(>=0)和上拉的距离(<=0)，同时只有一个不为0
     */
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    /**
     * 60dp in pixels, truncated: both the row height and the pull needed to trigger; at density 3
     * that is 180px.
     */
    private final int refreshDist;
    private final TextView refreshView;
    private final TextView loadmoreView;
    private View pullableView;
    private ValueAnimator backAnimator;
    /**
     * 为 false 时不能下拉刷新（如联系人显示过滤结果时）
     */
    public boolean isRefresh = true;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDist = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshView = stateView(context);
        loadmoreView = stateView(context);
        changeState(INIT);
    }

    private static TextView stateView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF666666);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first Pullable child is taken, and a Pullable child is required because onLayout and
        // touch handling use pullableView directly. The rows are added only after this search.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                pullableView = getChildAt(i);
                break;
            }
        }
        // Both rows are exactly refreshDist high, which onLayout also assumes.
        addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    private void changeState(int to) {
        // Refresh states set only refreshView and load states only loadmoreView; DONE sets no
        // text, leaving the result message in place.
        state = to;
        switch (state) {
            case INIT:
                refreshView.setText("下拉刷新");
                loadmoreView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                refreshView.setText("释放立即刷新");
                break;
            case REFRESHING:
                refreshView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadmoreView.setText("释放立即加载");
                break;
            case LOADING:
                loadmoreView.setText("正在加载...");
                break;
        }
    }

    /**
     * 刷新完成，refreshResult：0成功，1失败。结果显示一秒后收回。
     */
    public void refreshFinish(int refreshResult) {
        refreshView.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * 加载完成，refreshResult：0成功，1失败。结果显示一秒后收回。
     */
    public void loadmoreFinish(int refreshResult) {
        loadmoreView.setText(refreshResult == 0 ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        changeState(DONE);
        // The delay keeps the result visible for a second, then the view slides closed from
        // wherever it is.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                changeState(INIT);
                moveBack();
            }
        }, 1000);
    }

    /**
     * 松手或状态变化后移到应停的位置：刷新/加载中停在状态行处，否则收回
     */
    private void moveBack() {
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        // A release while DONE keeps the pulled row showing; the delayed switch to INIT then
        // animates both offsets to 0.
        final float toDown = state == REFRESHING || (state == DONE && pullDownY > 0) ? refreshDist : 0;
        final float toUp = state == LOADING || (state == DONE && pullUpY < 0) ? -refreshDist : 0;
        // Moves from the current offsets to the targets over 200 ms; only one pair changes, since
        // at most one pull is non-zero.
        backAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                pullDownY = fromDown + (toDown - fromDown) * fraction;
                pullUpY = fromUp + (toUp - fromUp) * fraction;
                requestLayout();
            }
        });
        backAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // A new touch stops a running slide, so the finger takes over at the current
                // offset.
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's distance, so the pull feels resisted.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                Pullable pullable = (Pullable) pullableView;
                // Once pulled down, moves keep feeding pullDownY until it is back at 0; starting a
                // pull needs isRefresh, no open load row, no loading and canPullDown. Example:
                // pullDownY 20 and dy -30 give max(0, -10) = 0.
                if (pullDownY > 0 || (dy > 0 && isRefresh && pullUpY == 0 && state != LOADING && pullable.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    if (state == INIT || state == RELEASE_TO_REFRESH) {
                        // Only INIT and RELEASE_TO_REFRESH follow the distance; while refreshing
                        // the row can be dragged but the state stays. With refreshDist 180, 179 is
                        // INIT and 180 is RELEASE_TO_REFRESH.
                        changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
                    }
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    if (state == INIT || state == RELEASE_TO_LOAD) {
                        // -pullUpY is the upward distance, compared to the same threshold as the
                        // refresh side.
                        changeState(-pullUpY >= refreshDist ? RELEASE_TO_LOAD : INIT);
                    }
                } else {
                    // Neither pull applies, so the event reaches the child unchanged.
                    break;
                }
                requestLayout();
                // While pulled the list must neither scroll nor take the touch as a click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release short of the threshold leaves the state at INIT and moveBack slides
                // the view closed.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                moveBack();
                break;
        }
        // Every event still reaches the children, as CANCEL while pulled, and returning true keeps
        // the whole gesture coming to this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Takes the sizes the parent offers, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At most one of the two is non-zero: with pullUpY -90 everything moves up 90px and shows
        // half of a 180px load row.
        int offset = (int) (pullDownY + pullUpY);
        int width = getMeasuredWidth();
        int contentBottom = offset + pullableView.getMeasuredHeight();
        // The refresh row sits just above the content and the load row just below it, so both are
        // outside the view at offset 0.
        refreshView.layout(0, offset - refreshDist, width, offset);
        pullableView.layout(0, offset, width, contentBottom);
        loadmoreView.layout(0, contentBottom, width, contentBottom + refreshDist);
    }

    public interface OnRefreshListener {
        /**
         * 刷新，完成后调用refreshFinish
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载更多，完成后调用loadmoreFinish
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
