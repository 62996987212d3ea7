/*
 * Wraps the caller's adapter in MenuAdapter so that each row becomes a MenuLayout: the adapter's
 * view plus a strip of buttons built once per layout from the SwipeMenuCreator. dispatchTouchEvent
 * follows one gesture at a time. On down it finds the touched row. On a mostly horizontal move
 * past the slop it cancels the list's own handling and drives that row's offset. On release it
 * snaps the row open or shut by a halfway rule. The list remembers at most one open row in
 * mOpenedView; a touch on another row closes it and swallows the rest of that gesture, and
 * MenuAdapter forgets it when its layout is reused for another position.
 */
package com.evtenor.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left under the finger to uncover a menu of buttons made by the
 * SwipeMenuCreator. A tap on a button calls the OnMenuItemClickListener with the row's position
 * and the button's index; the row closes again unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * mStartOffset is the row's offset at touch-down, so a drag on an already open row continues
     * from the menu width instead of jumping back to 0.
     */
    private int mStartOffset, mTouchPosition;
    private MenuLayout mTouchView, mOpenedView;
    /**
     * mIgnoreGesture stays set from the down that closed an open row until that gesture's up or
     * cancel.
     */
    private boolean mSwiping, mIgnoreGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes through unwrapped so the adapter can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // Off any row, pointToPosition returns INVALID_POSITION, so the child index below
                // is negative, getChildAt returns null and mTouchView is null.
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                // Converts an adapter position to a child index, for example position 12 with
                // first visible 10 gives child 2.
                View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
                mTouchView = child instanceof MenuLayout ? (MenuLayout) child : null;
                if (mOpenedView != null && mOpenedView != mTouchView) {
                    // A touch outside the open row only closes it.
                    mOpenedView.setOffset(0);
                    mOpenedView = null;
                    // Later MOVE and UP events of this gesture return true without reaching the
                    // list, so closing a row never clicks or scrolls.
                    mIgnoreGesture = true;
                    return true;
                }
                mStartOffset = mTouchView == null ? 0 : mTouchView.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIgnoreGesture) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                // A swipe starts only on a row whose menu has width, and only once horizontal
                // travel exceeds both the slop and the vertical travel.
                if (!mSwiping && mTouchView != null && mTouchView.menuWidth() > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                    // A synthetic cancel makes the list drop the press, scroll or click it may
                    // have begun for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Worked example: with a 200px menu and a start of 0, moving left by 80 (dx
                    // -80) gives 80; from open (200), moving right by 50 gives 150. The result is
                    // clamped to 0..menuWidth.
                    mTouchView.setOffset((int) Math.max(0, Math.min(mTouchView.menuWidth(), mStartOffset - dx)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIgnoreGesture) {
                    mIgnoreGesture = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // Halfway rule: with a 200px menu, an offset of 101 opens fully and an offset
                    // of 100 closes.
                    boolean open = mTouchView.offset > mTouchView.menuWidth() / 2;
                    mTouchView.setOffset(open ? mTouchView.menuWidth() : 0);
                    mOpenedView = open ? mTouchView : null;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    // Consuming the up keeps the list from treating the end of a swipe as a click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the adapter's view with the menu laid out just beyond its right edge. */
    private class MenuLayout extends ViewGroup {
        View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        /**
         * Adapter position last bound to this layout; the click callback reports it.
         */
        int position;
        /**
         * Pixels the content is shifted left, from 0 (closed) to menuWidth (open).
         */
        int offset;

        MenuLayout(Context context) {
            super(context);
            menu = new SwipeMenu();
            // The creator runs once per new layout, so a recycled layout keeps the buttons it was
            // built with whatever position it shows next.
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createItemView(menu.getMenuItems().get(i), i));
            }
            // The menu is added first; the content is later inserted in front of it at index 0.
            addView(menuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundDrawable(item.background);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            if (item.icon != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.icon);
                itemView.addView(icon);
            }
            if (item.title != null) {
                TextView title = new TextView(getContext());
                title.setText(item.title);
                title.setTextSize(item.titleSize);
                title.setTextColor(item.titleColor);
                title.setGravity(Gravity.CENTER);
                itemView.addView(title);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or a listener returning false, the row closes and is no
                    // longer remembered as open.
                    boolean keepOpen = mOnMenuItemClickListener != null
                            && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        setOffset(0);
                        mOpenedView = null;
                    }
                }
            });
            return itemView;
        }

        void setContent(View view) {
            // When the wrapped adapter hands back the same view it was given, the view is left in
            // place instead of being re-added.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        int menuWidth() {
            // The measured width is 0 until the first measure pass, so a row can't be swiped
            // before then.
            return menuView.getMeasuredWidth();
        }

        void setOffset(int newOffset) {
            offset = newOffset;
            // The offset takes effect only in onLayout, so every change snaps the row without
            // animation.
            requestLayout();
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row's height follows the content. The menu is then measured with unlimited width
            // and exactly that height, so its buttons fill the row vertically.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // Worked example: with a width of 400, an offset of 150 and a 150px menu, the content
            // spans -150..250 and the menu spans 250..400.
            content.layout(-offset, 0, width - offset, content.getMeasuredHeight());
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps each row of the caller's adapter in a MenuLayout. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * Counts the list's observers so that exactly one forwarding observer sits on the wrapped
         * adapter. It is registered on the first list observer and removed when the last one goes.
         */
        private int mObserverCount;

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (mObserverCount++ == 0) {
                mAdapter.registerDataSetObserver(mObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--mObserverCount == 0) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout = convertView instanceof MenuLayout ? (MenuLayout) convertView : new MenuLayout(getContext());
            // The old content is offered as convertView, so the wrapped adapter can reuse its own
            // row view; a new layout offers null.
            layout.setContent(mAdapter.getView(position, layout.content, layout));
            // If the open layout now shows another position, it is forgotten, so the menu doesn't
            // reappear open on an unrelated row.
            if (layout == mOpenedView && layout.position != position) {
                mOpenedView = null;
            }
            layout.position = position;
            if (layout != mOpenedView) {
                // Set directly rather than through setOffset; the list measures and lays out the
                // returned row in any case.
                layout.offset = 0;
            }
            return layout;
        }
    }
}
