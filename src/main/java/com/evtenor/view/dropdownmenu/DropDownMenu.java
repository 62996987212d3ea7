/*
 * Lays out the layout's own children as content under a fixed-height tab row. A full-size
 * container sits on top of them and holds one panel per menu. The tab indicator reports clicks to
 * onItemClick, which shows the container with only the clicked menu's panel and sends an event
 * carrying the position. A tap on the container's background calls close(), which hides the
 * container and resets the indicator.
 */
package com.evtenor.view.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.view.dropdownmenu.adapter.MenuAdapter;
import com.evtenor.view.dropdownmenu.util.UIUtil;
import com.evtenor.view.dropdownmenu.view.FixedTabIndicator;

/**
 * 下拉筛选菜单。顶部是FixedTabIndicator，布局里放在本控件中的子控件是内容，排在标题栏下面；
 * 点击标题时，该菜单的面板(MenuAdapter.getView)盖在内容上面，面板下方是半透明背景，点击背景收起。
 */
public class DropDownMenu extends RelativeLayout implements FixedTabIndicator.OnItemClickListener {
    private final int mTabHeight;
    private final FixedTabIndicator mFixedTabIndicator;
    private final FrameLayout mFrameLayoutContainer;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One height is shared by the tab row, the content's top offset and the container's top
        // margin.
        mTabHeight = UIUtil.dp(context, 45);
        mFixedTabIndicator = new FixedTabIndicator(context);
        mFixedTabIndicator.setOnItemClickListener(this);
        mFrameLayoutContainer = new FrameLayout(context);
        mFrameLayoutContainer.setBackgroundColor(0x88000000);
        mFrameLayoutContainer.setVisibility(GONE);
        mFrameLayoutContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout are the content: they move down below the tabs.
        for (int i = 0; i < getChildCount(); i++) {
            ((MarginLayoutParams) getChildAt(i).getLayoutParams()).topMargin += mTabHeight;
        }
        // Added after the loop so the tab row and container are not shifted themselves. The
        // container is added last, so it draws over the content.
        addView(mFixedTabIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTabHeight));
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.topMargin = mTabHeight;
        addView(mFrameLayoutContainer, containerParams);
    }

    /**
     * 设置菜单：生成标题和全部面板(面板一次建好，之后由adapter自己更新)
     */
    public void setMenuAdapter(MenuAdapter adapter) {
        mFixedTabIndicator.setTitles(adapter);
        mFrameLayoutContainer.removeAllViews();
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            View view = adapter.getView(i, mFrameLayoutContainer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each panel is full width and only as tall as it needs; the bottom margin leaves a
            // strip below it where a tap reaches the background.
            params.bottomMargin = adapter.getBottomMargin(i);
            // Clickable so a tap on the panel does not reach the background, which closes the menu.
            view.setClickable(true);
            // Every panel starts hidden; onItemClick shows one at a time.
            view.setVisibility(GONE);
            mFrameLayoutContainer.addView(view, params);
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean open) {
        // A click that does not open a menu closes the menu instead.
        if (!open) {
            close();
            return;
        }
        for (int i = 0; i < mFrameLayoutContainer.getChildCount(); i++) {
            // Panels were added in the adapter's menu order, so child index i is menu i, and only
            // the clicked one is shown.
            mFrameLayoutContainer.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        mFrameLayoutContainer.setVisibility(VISIBLE);
        // the screen loads the data of the menu opened (0 categories, 1 areas)
        Event event = new Event(Source.ACTIVITY_ITEM_CLICK);
        event.setObject(position);
        EventCenter.dispatch(event);
    }

    /**
     * 收起菜单
     */
    public void close() {
        // Hiding the container hides whichever panel is showing; the indicator is given -1 as the
        // open position.
        mFrameLayoutContainer.setVisibility(GONE);
        mFixedTabIndicator.setOpenPosition(-1);
    }

    /**
     * 设置第position个菜单标题的文字
     */
    public void setPositionIndicatorText(int position, String text) {
        mFixedTabIndicator.setPositionText(position, text);
    }
}
