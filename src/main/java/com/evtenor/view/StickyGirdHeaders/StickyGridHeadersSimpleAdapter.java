package com.evtenor.view.StickyGirdHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter for StickyGridHeadersGridView: items with the same header id form one section, and
 * each section gets the header view made for its first item.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
