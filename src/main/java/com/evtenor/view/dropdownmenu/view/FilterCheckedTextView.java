/*
 * A 14 sp CheckedTextView whose text color follows its checked state.
 */
package com.evtenor.view.dropdownmenu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.widget.CheckedTextView;

/**
 * 筛选列表的条目：被选中时文字变成橙色
 */
public class FilterCheckedTextView extends CheckedTextView {

    public FilterCheckedTextView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The checked state is matched first; the empty state set matches any state, so it must
        // stay last as the fallback.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{0xFFFF8800, 0xFF333333}));
    }
}
