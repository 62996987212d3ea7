/*
 * Shows filter options as a white vertical list where at most one row is checked, and passes the
 * adapter item under a tapped row to the listener, if one is set. Setup chains adapter() and
 * onItemClick(); setList() then swaps the data and restores the checked row.
 */
package com.evtenor.view.dropdownmenu.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtenor.view.dropdownmenu.adapter.SimpleTextAdapter;
import com.evtenor.view.dropdownmenu.interfaces.OnFilterItemClickListener;

import java.util.List;

/**
 * 单列表筛选：单选，点击条目回调该条目
 */
public class SingleListView<T> extends ListView {
    /**
     * Kept alongside setAdapter so a click position can be mapped back to its item; adapter() must
     * run before any click or setList call.
     */
    private SimpleTextAdapter<T> mAdapter;
    private OnFilterItemClickListener<T> mOnItemClickListener;

    public SingleListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setBackgroundColor(Color.WHITE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mAdapter.getItem(position));
                }
            }
        });
    }

    public SingleListView<T> adapter(SimpleTextAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<T> onItemClick(OnFilterItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 设置列表并选中checkedPosition，-1为不选中
     */
    public void setList(List<T> list, int checkedPosition) {
        mAdapter.setList(list);
        // The old checked row is cleared first, so passing -1 leaves nothing checked instead of
        // keeping the previous choice.
        clearChoices();
        if (checkedPosition != -1) {
            setItemChecked(checkedPosition, true);
        }
    }
}
