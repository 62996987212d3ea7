/*
 * Wraps one inflated row. getView finds a view by id in the row the first time and caches it in a
 * SparseArray for later calls. The setters cast the found view to the widget type they need, so
 * each id must point at a view of that type.
 */
package com.evtenor.view.NestFullListview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Finds and fills the views of one NestFullListView row by id.
 */
public class NestFullViewHolder {

    private final Context mContext;
    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public NestFullViewHolder(Context context, View convertView) {
        mContext = context;
        mConvertView = convertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Later calls with this id return the cached view instead of searching the row again.
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * This throws ClassCastException when the id is not a TextView in the row.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * colorRes is a color resource id, turned into a color value through the holder's context.
     */
    public void setTextColorRes(int viewId, int colorRes) {
        ((TextView) getView(viewId)).setTextColor(mContext.getResources().getColor(colorRes));
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
