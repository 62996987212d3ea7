/*
 * Wraps a StickyGridHeadersSimpleAdapter in an inner adapter that lays out a flat list of cells. A
 * header cell starts each section, filler cells pad rows to the column count, and item cells map
 * back to the wrapped adapter. Header cells are measured across the full grid width. After the
 * children are drawn, the header of the topmost section is painted over them at the top. The inner
 * adapter listens to the wrapped one while the grid is attached, and it rebuilds its cells on
 * every change and whenever the measured column count differs.
 */
package com.evtenor.view.StickyGirdHeaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that, given a StickyGridHeadersSimpleAdapter, starts each section on a new row under
 * a header as wide as the grid. The header of the section at the top stays pinned there while its
 * items scroll under it, until the next header pushes it away.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * Cell kinds stored in HeadersAdapter.types; getItemViewType relies on HEADER and FILLER being
     * 1 and 2.
     */
    private static final int ITEM = 0, HEADER = 1, FILLER = 2;
    private int mRequestedColumns;
    private HeadersAdapter mHeadersAdapter;
    private View mStickyHeader;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Kept because the grid's actual column count is only known after measuring.
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeadersAdapter != null) {
            // Stops the old wrapper listening, so it is not rebuilt for an adapter that is no
            // longer shown.
            mHeadersAdapter.observe(false);
        }
        mHeadersAdapter = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter, Math.max(1, mRequestedColumns)) : null;
        super.setAdapter(mHeadersAdapter != null ? mHeadersAdapter : adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        // Changes made while detached were not observed, so the cells are rebuilt on reattach
        // before the grid lays out.
        if (mHeadersAdapter != null && !mHeadersAdapter.observing) {
            mHeadersAdapter.observe(true);
            mHeadersAdapter.build();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHeadersAdapter != null) {
            mHeadersAdapter.observe(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        // After super.onMeasure the grid reports its resolved count. A different count moves the
        // fillers, so the cells are rebuilt.
        if (mHeadersAdapter != null && columns > 0 && columns != mHeadersAdapter.columns) {
            mHeadersAdapter.columns = columns;
            mHeadersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeadersAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        // No pinned header is drawn when the first visible cell is outside the cell list, or when
        // it is a header still fully in view.
        if (first >= mHeadersAdapter.getCount()
                || (mHeadersAdapter.types.get(first) == HEADER && firstChild.getTop() >= getPaddingTop())) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // positions maps any cell, header and filler included, to an item of its section, so this
        // fetches the top section's header; the same view is offered back for reuse on each draw.
        mStickyHeader = mHeadersAdapter.adapter.getHeaderView(mHeadersAdapter.positions.get(first), mStickyHeader, this);
        // Full inner width and natural height, the same way HeaderCell measures headers inside the
        // grid.
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        int top = getPaddingTop();
        // The next section's header, once it comes near, pushes the pinned one up.
        for (int i = 1; i < getChildCount(); i++) {
            if (mHeadersAdapter.types.get(first + i) == HEADER) {
                // For example, with a 40 px header and the next header's top at 30 px, top becomes
                // -10, so the pinned header slides up out of the way.
                top = Math.min(top, getChildAt(i).getTop() - mStickyHeader.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        // The header was laid out at 0,0, so this translation moves it inside the padding and to
        // the pushed-up top.
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /** Lays the header across the whole grid row that the grid gives to its first cell. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
            int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            View header = getChildAt(0);
            // Ignores the one-column width the grid offers and measures the header at the grid's
            // full inner width, so it spans the filler cells beside it.
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            setMeasuredDimension(width, header.getMeasuredHeight());
        }
    }

    /** Puts a full-row header before each section and empty cells to finish rows. */
    private class HeadersAdapter extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter adapter;
        int columns;
        final List<Integer> types = new ArrayList<>();
        /** The item each cell stands for; headers and fillers take an item of their section. */
        final List<Integer> positions = new ArrayList<>();

        /**
         * Tracks whether observer is registered; observe() acts only when the state really
         * changes, so the observer is never registered twice.
         */
        boolean observing;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Goes through this adapter's notifyDataSetChanged, so the cells are rebuilt
                // before the grid hears of the change.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter adapter, int columns) {
            this.adapter = adapter;
            this.columns = columns;
            observe(true);
            build();
        }

        void observe(boolean on) {
            if (on != observing) {
                observing = on;
                if (on) {
                    adapter.registerDataSetObserver(observer);
                } else {
                    adapter.unregisterDataSetObserver(observer);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            build();
            super.notifyDataSetChanged();
        }

        /**
         * Example with 3 columns, items 0 and 1 in one section and item 2 in another: H F F I I F
         * H F F I. At i == 0 the list is still empty, so no filler is given position -1.
         */
        private void build() {
            types.clear();
            positions.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    while (types.size() % columns != 0) {
                        // Fillers that end the previous section's last row point at that section's
                        // last item.
                        add(FILLER, i - 1);
                    }
                    add(HEADER, i);
                    while (types.size() % columns != 0) {
                        add(FILLER, i);
                    }
                }
                add(ITEM, i);
            }
        }

        private void add(int type, int position) {
            types.add(type);
            positions.add(position);
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position) == ITEM ? adapter.getItem(positions.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return types.get(position) == ITEM ? adapter.getItemId(positions.get(position)) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return types.get(position) == ITEM && adapter.isEnabled(positions.get(position));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers are never enabled, so the grid must be told that not all cells
            // are.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types, one for headers and one for fillers, follow the wrapped adapter's
            // own types.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type = types.get(position);
            // A header maps to count + 0 and a filler to count + 1. For example, with 2 wrapped
            // types a header is type 2 and a filler is type 3.
            return type == ITEM ? adapter.getItemViewType(positions.get(position)) : adapter.getViewTypeCount() + type - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = types.get(position);
            if (type == ITEM) {
                return adapter.getView(positions.get(position), convertView, parent);
            }
            if (type == FILLER) {
                // Fillers are blank views; their own view type ensures a recycled convertView here
                // is a filler.
                return convertView != null ? convertView : new View(getContext());
            }
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
            View old = cell.getChildAt(0);
            // The cell's current header is offered for reuse, and the cell is refilled only when a
            // different view comes back.
            View header = adapter.getHeaderView(positions.get(position), old, cell);
            if (header != old) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
    }
}
