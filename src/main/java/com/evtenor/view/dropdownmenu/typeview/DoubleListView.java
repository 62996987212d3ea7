/*
 * Puts two single-choice lists side by side in equal halves, each filled by a SimpleTextAdapter.
 * The left item last clicked, or set by setLeftList, is kept in mLeftCheckedItem and passed along
 * with every right click. So the right callback gets null until a left item is chosen. The builder
 * methods return this for chaining, and leftAdapter and rightAdapter must be set before the
 * matching setLeftList or setRightList call.
 */
package com.evtenor.view.dropdownmenu.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtenor.view.dropdownmenu.adapter.SimpleTextAdapter;

import java.util.List;

/**
 * 双列表筛选：左边选一级，右边选二级。点击左边条目回调该条目(由调用者去填右边列表)，
 * 点击右边条目回调当前选中的左边条目和右边条目。
 */
public class DoubleListView<LEFT, RIGHT> extends LinearLayout {
    private final ListView mLeftListView;
    private final ListView mRightListView;
    private SimpleTextAdapter<LEFT> mLeftAdapter;
    private SimpleTextAdapter<RIGHT> mRightAdapter;
    private OnLeftItemClickListener<LEFT> mOnLeftItemClickListener;
    private OnRightItemClickListener<LEFT, RIGHT> mOnRightItemClickListener;
    private LEFT mLeftCheckedItem;

    public DoubleListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mLeftListView = new ListView(context);
        mRightListView = new ListView(context);
        mRightListView.setBackgroundColor(Color.WHITE);
        mLeftListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mRightListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Width 0 with weight 1 on both lists splits the width evenly.
        addView(mLeftListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(mRightListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the callback runs, so any later right click is paired with this
                // item.
                mLeftCheckedItem = mLeftAdapter.getItem(position);
                if (mOnLeftItemClickListener != null) {
                    mOnLeftItemClickListener.onLeftItemClick(mLeftCheckedItem);
                }
            }
        });
        mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnRightItemClickListener != null) {
                    // Passes the remembered left item, which may be null.
                    mOnRightItemClickListener.onRightItemClick(mLeftCheckedItem, mRightAdapter.getItem(position));
                }
            }
        });
    }

    public DoubleListView<LEFT, RIGHT> leftAdapter(SimpleTextAdapter<LEFT> leftAdapter) {
        mLeftAdapter = leftAdapter;
        mLeftListView.setAdapter(leftAdapter);
        return this;
    }

    public DoubleListView<LEFT, RIGHT> rightAdapter(SimpleTextAdapter<RIGHT> rightAdapter) {
        mRightAdapter = rightAdapter;
        mRightListView.setAdapter(rightAdapter);
        return this;
    }

    public DoubleListView<LEFT, RIGHT> onLeftItemClickListener(OnLeftItemClickListener<LEFT> onLeftItemClickListener) {
        mOnLeftItemClickListener = onLeftItemClickListener;
        return this;
    }

    public DoubleListView<LEFT, RIGHT> onRightItemClickListener(OnRightItemClickListener<LEFT, RIGHT> onRightItemClickListener) {
        mOnRightItemClickListener = onRightItemClickListener;
        return this;
    }

    public ListView getLeftListView() {
        return mLeftListView;
    }

    /**
     * 设置左边列表并选中checkedPosition(-1为不选中)，选中的条目就是右边点击时回调的左边条目
     */
    public void setLeftList(List<LEFT> list, int checkedPosition) {
        mLeftAdapter.setList(list);
        // The old check is cleared first, since positions now refer to the new list.
        mLeftListView.clearChoices();
        mLeftCheckedItem = null;
        // checkedPosition must be -1 or a valid index into list; for example, 2 checks and
        // remembers the third item.
        if (checkedPosition != -1) {
            mLeftListView.setItemChecked(checkedPosition, true);
            mLeftCheckedItem = list.get(checkedPosition);
        }
    }

    /**
     * 设置右边列表并选中checkedPosition，-1为不选中
     */
    public void setRightList(List<RIGHT> list, int checkedPosition) {
        // Leaves the left choice and mLeftCheckedItem unchanged.
        mRightAdapter.setList(list);
        mRightListView.clearChoices();
        if (checkedPosition != -1) {
            mRightListView.setItemChecked(checkedPosition, true);
        }
    }

    public interface OnLeftItemClickListener<LEFT> {
        void onLeftItemClick(LEFT item);
    }

    public interface OnRightItemClickListener<LEFT, RIGHT> {
        void onRightItemClick(LEFT leftItem, RIGHT rightItem);
    }
}
