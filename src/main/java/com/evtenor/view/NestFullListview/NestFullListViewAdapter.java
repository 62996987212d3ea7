package com.evtenor.view.NestFullListview;

import java.util.List;

/**
 * Rows for a NestFullListView: each item of the list gets a row inflated from the layout, which
 * onBind fills.
 */
public abstract class NestFullListViewAdapter<T> {

    private final int mItemLayoutId;
    private final List<T> mDatas;

    public NestFullListViewAdapter(int itemLayoutId, List<T> datas) {
        mItemLayoutId = itemLayoutId;
        mDatas = datas;
    }

    public int getItemLayoutId() {
        return mItemLayoutId;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public abstract void onBind(int position, T t, NestFullViewHolder holder);
}
