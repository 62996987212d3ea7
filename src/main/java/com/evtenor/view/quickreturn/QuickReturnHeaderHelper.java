/*
 * Builds a list screen whose header and footer are overlaid on a FrameLayout above a MyListView,
 * and shifts them by scroll deltas so they slide out and back. Callers set the header and footer
 * first, then call createView, which measures both, inflates the container and returns its root. A
 * ListViewScrollObserver feeds each delta into onNewScroll and onNewFootScroll, which keep
 * headerTop and footBottom as negative margins. It also reports idle changes to onScrollIdle. An
 * empty dummy header inside the list reserves the header's height, and onGlobalLayout later
 * replaces headerHeight with its laid-out height.
 */
package com.evtenor.view.quickreturn;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.evtenor.activity.R;
import com.evtenor.view.MyListView;

public class QuickReturnHeaderHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    protected static final String TAG = "QuickReturnHeaderHelper";
    private final static long ANIMATION_DURATION = 400L;
    private Context context;
    private LayoutInflater inflater;
    private int contentResId;
    private int headerResId;
    private FrameLayout root;
    private MyListView listView;
    private OnSnappedChangeListener onSnappedChangeListener;

    private boolean scrollingUp;
    private View dummyHeader;
    /**
     * Stays true until onGlobalLayout sees the dummy header with a positive height.
     */
    private boolean waitingForExactHeaderHeight = true;
    /**
     * First the measured height from createView, later the dummy header's laid-out height.
     */
    private int headerHeight;
    private int footHeight;
    /**
     * Header top margin; 0 means fully shown, and each scroll step stops at 0 above and at
     * -headerHeight below.
     */
    private int headerTop;
    /**
     * Footer bottom margin, kept the same way as headerTop but against footHeight.
     */
    private int footBottom;
    /**
     * Last state passed to snap; starts true, and while it is true onScrollIdle does nothing.
     */
    private boolean snapped = true;
    private FrameLayout.LayoutParams realHeaderLayoutParams;
    private FrameLayout.LayoutParams footViewLayoutParams;
    private View realHeader;
    private View footView;
    private View loadingLayout;
    private View content;
    private Animation animation;
    /**
     * Last isFirst flag from the observer; it forces both margins to 0 and makes onScrollIdle show
     * the header.
     */
    private boolean isFirst;

    public QuickReturnHeaderHelper(Context context, int contentResId) {
        this.context = context;
        this.contentResId = contentResId;
    }

    public void setRealHeader(View realHeader) {
        this.realHeader = realHeader;
    }

    public void setFootView(View footView) {
        this.footView = footView;
    }

    /**
     * realHeader and footView must be set before this call, because both are measured here at full
     * screen width with unbounded height to get their natural heights before any layout.
     */
    public View createView() {
        inflater = LayoutInflater.from(context);
        realHeaderLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        realHeaderLayoutParams.gravity = Gravity.TOP;

        int footWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY);
        int footHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        footView.measure(footWidthMeasureSpec, footHeightMeasureSpec);
        footHeight = footView.getMeasuredHeight();
        footViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        footViewLayoutParams.gravity = Gravity.BOTTOM;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        realHeader.measure(widthMeasureSpec, heightMeasureSpec);
        headerHeight = realHeader.getMeasuredHeight();

        // Runs only after headerHeight is known, because createListView sizes the dummy header
        // from it.
        createListView();

        return root;
    }

    public interface OnSnappedChangeListener {
        void onSnappedChange(boolean snapped);
    }

    public void setOnSnappedChangeListener(
            OnSnappedChangeListener onSnappedChangeListener) {
        this.onSnappedChangeListener = onSnappedChangeListener;
    }

    @SuppressWarnings("deprecation")
    public void createListView() {
        root = (FrameLayout) inflater.inflate(
                R.layout.qrh__listview_container, null);
        listView = (MyListView) root
                .findViewById(R.id.baby_month_ListView);
        loadingLayout = root
                .findViewById(R.id.ll_loading);
        // Registers this helper so onGlobalLayout can read the dummy header's real height after
        // layout.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ListViewScrollObserver listViewScrollObserver = new ListViewScrollObserver(
                listView);

        listViewScrollObserver
                .setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
                    @Override
                    public void onScrollUpDownChanged(int scrollY, int firstVisibleItem,

                                                      boolean isPullDown, boolean isFirst) {
                        onNewScroll(scrollY, isFirst);
                        onNewFootScroll(scrollY, isFirst);
                        snap(headerTop == firstVisibleItem);
                    }

                    @Override
                    public void onScrollIdle(boolean idle) {
                        // Should we make header visible or invisible?
                        QuickReturnHeaderHelper.this.onScrollIdle(idle);
                    }
                });
        // The footer and header are added after the inflated list, so they draw over it; the
        // header, added last, draws above the footer where they overlap.
        root.addView(footView, footViewLayoutParams);

        root.addView(realHeader, realHeaderLayoutParams);
        dummyHeader = new View(context);
        // The dummy header matches the measured header height, so the first list rows start below
        // the overlaid real header.
        AbsListView.LayoutParams dummyHeaderLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        dummyHeader.setLayoutParams(dummyHeaderLayoutParams);
        listView.addHeaderView(dummyHeader);
    }

    /**
     * While not snapped and with the header at least partly shown, an idle scroll goes to
     * hideHeader. A moving scroll makes the header visible when at the first position or when not
     * scrolling up.
     */
    private void onScrollIdle(boolean idle) {
        if (snapped)
            return;
        // Should we make header visible or invisible?
        if (headerTop <= 0 && headerTop > -headerHeight) {
            if (idle) {
                hideHeader();
            } else if (isFirst) {
                realHeader.setVisibility(View.VISIBLE);
            } else if (!scrollingUp) {
                realHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void hideHeader() {
        // Targets -headerHeight, the fully hidden margin; showHeader targets 0.
        animateHeader(headerTop, -headerHeight);
    }

    private void animateHeader(float from, float to) {
        Log.e(TAG, "animateHeader");
        cancelAnimation();
    }

    /**
     * Called at the start of each scroll step; when no animation is held, it does nothing.
     */
    private void cancelAnimation() {
        if (animation != null) {
            realHeader.clearAnimation();
            animation = null;
        }
    }

    /**
     * Moves the foot view by the scroll delta, clamped to its height.
     *
     * @param scrollY either how much scrolled or progress to show
     */
    public void onNewFootScroll(int scrollY, boolean isFirst) {
        this.isFirst = isFirst;
        cancelAnimation();
        // Positive deltas are cut so footBottom does not pass 0, and negative ones so it does not
        // pass -footHeight. For example, footHeight 100, footBottom -90 and scrollY -30 give a
        // delta of -10 and footBottom -100. A zero delta returns with nothing changed.
        if (scrollY > 0) {
            if (footBottom + scrollY > 0) {
                scrollY = -footBottom;
            }
        } else if (scrollY < 0) {
            if (footBottom + scrollY < -footHeight) {
                scrollY = -(footHeight + footBottom);
            }
        } else {
            return;
        }
        // scrollingUp follows the clamped delta; onNewScroll sets it too, and onScrollIdle reads
        // it.
        scrollingUp = scrollY < 0;
        footBottom += scrollY;
        Log.e(TAG, "footBottom=" + footBottom + "delta=" + scrollY);
        // At the first position the footer is reset to fully shown, whatever the delta.
        if (this.isFirst) {
            footBottom = 0;
        }
        if(footBottom<-400){
            footBottom=-350;
        }
        // Layout params are reapplied only when the margin actually changes, which avoids a layout
        // request for steps that change nothing.
        if (footViewLayoutParams.bottomMargin != footBottom) {
            footViewLayoutParams.bottomMargin = footBottom;
            footView.setLayoutParams(footViewLayoutParams);
        }
    }

    /**
     * Applies the same clamping to headerTop against headerHeight. With headerHeight 120,
     * headerTop -100 and scrollY -50, the delta becomes -20 and headerTop -120, fully hidden; with
     * headerTop -10 and scrollY 30, the delta becomes 10 and headerTop 0.
     */
    public void onNewScroll(int scrollY, boolean isFirst) {
        this.isFirst = isFirst;
        cancelAnimation();
        if (scrollY > 0) {
            if (headerTop + scrollY > 0) {
                scrollY = -headerTop;
            }
        } else if (scrollY < 0) {
            if (headerTop + scrollY < -headerHeight) {
                scrollY = -(headerHeight + headerTop);
            }
        } else {
            return;
        }
        scrollingUp = scrollY < 0;
        headerTop += scrollY;
        // At the first position the header is forced fully shown, whatever the delta.
        if (this.isFirst) {
            headerTop = 0;
        }
        if(headerTop<-400){
            headerTop=-350;
        }
        Log.e(TAG,"headerTop"+headerTop);
        if (realHeaderLayoutParams.topMargin != headerTop) {
            realHeaderLayoutParams.topMargin = headerTop;
            realHeader.setLayoutParams(realHeaderLayoutParams);
        }
    }

    @SuppressWarnings("deprecation")
    public void showHeader() {
        Log.e("", "showHeader");
        animateHeader(headerTop, 0);
    }

    /**
     * Acts only when the state changes, so the listener hears each transition once rather than on
     * every scroll event.
     */
    private void snap(boolean snapped) {
        if (this.snapped == snapped) {
            return;
        }

        this.snapped = snapped;

        if (onSnappedChangeListener != null) {
            onSnappedChangeListener.onSnappedChange(this.snapped);
        }

        Log.v(TAG, "snapped=" + this.snapped);
    }

    /**
     * Runs on every layout pass but does work only until the dummy header first has a positive
     * height; that height then replaces the measured one and is written back to the dummy's layout
     * params.
     */
    @Override
    public void onGlobalLayout() {
        if (waitingForExactHeaderHeight) {
            if (dummyHeader.getHeight() > 0) {
                waitingForExactHeaderHeight = false;
                headerHeight = dummyHeader.getHeight();

                // Placeholder pretends to be header in order to retrieve exact
                // header measure
                ViewGroup.LayoutParams lp = dummyHeader.getLayoutParams();
                lp.height = headerHeight;
                dummyHeader.setLayoutParams(lp);
            }
        }
    }

}
