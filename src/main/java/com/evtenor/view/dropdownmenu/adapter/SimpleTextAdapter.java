/*
 * A base adapter over a replaceable list. getView reuses or creates a FilterCheckedTextView,
 * styles it only when it is new, and sets its text from provideText on every call.
 */
package com.evtenor.view.dropdownmenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtenor.view.dropdownmenu.view.FilterCheckedTextView;

import java.util.List;

/**
 * 筛选列表的适配器：每个条目是一个FilterCheckedTextView，文字由provideText给出
 */
public abstract class SimpleTextAdapter<T> extends BaseAdapter {
    protected final Context context;
    private List<T> list;

    public SimpleTextAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list and redraws; a null list counts as empty.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterCheckedTextView textView = (FilterCheckedTextView) convertView;
        if (textView == null) {
            textView = new FilterCheckedTextView(context);
            // Each new view is styled once; reused views keep their style and only get new text.
            initCheckedTextView(textView);
        }
        textView.setText(provideText(getItem(position)));
        return textView;
    }

    /**
     * 条目显示的文字
     */
    public abstract String provideText(T t);

    /**
     * 新建条目时设置其样式(内边距、对齐、背景)
     */
    protected abstract void initCheckedTextView(FilterCheckedTextView contentTextView);
}
