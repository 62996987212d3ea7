/*
 * Builds one equal-width text tab per menu from a MenuAdapter and tracks which tab is open in
 * mOpenPosition. A tap toggles that tab, recolors all tabs through setOpenPosition, and then tells
 * the listener which tab changed and whether it opened or closed. Callers can also set the open
 * tab or a tab's text directly.
 */
package com.evtenor.view.dropdownmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.view.dropdownmenu.adapter.MenuAdapter;

/**
 * 筛选菜单的标题栏：菜单标题等宽排开，点击一个标题打开它的菜单，再点一次关闭。打开的标题文字为橙色。
 */
public class FixedTabIndicator extends LinearLayout {
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_OPEN = 0xFFFF8800;
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no tab is open; any other value is a child index.
     */
    private int mOpenPosition = -1;

    public FixedTabIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setTitles(MenuAdapter menuAdapter) {
        removeAllViews();
        // Reset because the old tabs are gone; each new tab starts in the normal color.
        mOpenPosition = -1;
        for (int i = 0; i < menuAdapter.getMenuCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(menuAdapter.getMenuTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(COLOR_NORMAL);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open tab closes it and tapping another opens that one: with tab
                    // 1 open, tapping 1 gives -1 and false, and tapping 2 gives 2 and true.
                    boolean open = mOpenPosition != position;
                    setOpenPosition(open ? position : -1);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, open);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 标记打开的菜单，-1为全部关闭
     */
    public void setOpenPosition(int position) {
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_OPEN : COLOR_NORMAL);
        }
    }

    /**
     * 设置第position个标题的文字
     */
    public void setPositionText(int position, String text) {
        ((TextView) getChildAt(position)).setText(text);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * @param open true为打开第position个菜单，false为关闭它
         */
        void onItemClick(View v, int position, boolean open);
    }
}
