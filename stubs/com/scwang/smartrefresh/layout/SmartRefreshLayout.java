// Stand-in for SmartRefreshLayout 1.x's layout class (not served here): a pull-to-refresh and
// load-more layout around its one content child. Pulling down at the top of the content past the
// threshold calls onRefresh, pulling up at its bottom (load-more enabled) calls onLoadmore; the
// header and footer are text lines in the gap the pull opens, and finish* closes them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    /** How far (px) a pull must go before release starts a refresh or load-more. */
    private final int threshold;
    private final TextView header;
    private TextView footer;
    private View content;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean loadmoreFinished;

    private int state = STATE_NONE;
    /** Content offset: > 0 shows the header, < 0 shows the footer. */
    private int offset;
    private float downY;
    /** Whether the pull under way is downwards (refresh) rather than upwards (load-more). */
    private boolean pullDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        footer = new BallPulseFooter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only child 0 becomes the content; the library also takes a header and footer declared as
        // further children, which this stub never measures or lays out.
        content = getChildAt(0);
        addView(header);
        addView(footer);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void setRefreshFooter(BallPulseFooter newFooter) {
        removeView(footer);
        footer = newFooter;
        addView(footer);
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    @Override
    public void finishRefresh(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REFRESHING) {
                    state = STATE_NONE;
                    moveTo(0);
                }
            }
        }, delayed);
    }

    @Override
    public void finishLoadmore(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_LOADING) {
                    state = STATE_NONE;
                    moveTo(0);
                }
            }
        }, delayed);
    }

    @Override
    public boolean isLoadmoreFinished() {
        return loadmoreFinished;
    }

    /** Starts a pull if a drag of dy from the touch-down point makes one here. */
    private void startPull(float dy) {
        if (state != STATE_NONE || content == null) {
            return;
        }
        if ((dy > touchSlop && enableRefresh && !content.canScrollVertically(-1))
                || (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1))) {
            state = STATE_PULLING;
            pullDown = dy > 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(event.getY() - downY);
        }
        return state == STATE_PULLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (state == STATE_PULLING) {
                    // Half the finger's travel, kept on the side the pull started on.
                    int pulled = (int) (dy / 2);
                    moveTo(pullDown ? Math.max(pulled, 0) : Math.min(pulled, 0));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULLING) {
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (offset >= threshold) {
            state = STATE_REFRESHING;
            moveTo(threshold);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (offset <= -threshold) {
            state = STATE_LOADING;
            moveTo(-threshold);
            if (loadmoreListener != null) {
                loadmoreListener.onLoadmore(this);
            }
        } else {
            state = STATE_NONE;
            moveTo(0);
        }
    }

    /**
     * The offset jumps straight to its new value and layout is redone at once, where the library
     * animates these moves.
     */
    private void moveTo(int newOffset) {
        offset = newOffset;
        if (state == STATE_REFRESHING) {
            header.setText("正在刷新...");
        } else {
            header.setText(offset >= threshold ? "释放立即刷新" : "下拉刷新");
        }
        if (state == STATE_LOADING) {
            footer.setText("正在加载...");
        } else {
            footer.setText(-offset >= threshold ? "释放立即加载" : "上拉加载更多");
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        int gapWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        header.measure(gapWidth, MeasureSpec.makeMeasureSpec(Math.max(offset, 0), MeasureSpec.EXACTLY));
        footer.measure(gapWidth, MeasureSpec.makeMeasureSpec(Math.max(-offset, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        header.layout(0, 0, width, Math.max(offset, 0));
        if (content != null) {
            content.layout(0, offset, width, offset + content.getMeasuredHeight());
        }
        footer.layout(0, height + Math.min(offset, 0), width, height);
    }
}
