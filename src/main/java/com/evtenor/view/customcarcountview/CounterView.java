/*
 * Builds three text cells in a row; the outer two step a count held in mValue. Every change goes
 * through setValue, which shows the number, disables a button at its limit, and calls the
 * callback's change and then amount. The limits default to 0 and Integer.MAX_VALUE.
 */
package com.evtenor.view.customcarcountview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "－ count ＋" counter kept between a minimum and a maximum. Each change, including
 * setDefultCount, is reported to the callback with the counter's type and unit price.
 */
public class CounterView extends LinearLayout implements View.OnClickListener {

    private final TextView mMinus, mCount, mPlus;
    private int mMinValue, mMaxValue = Integer.MAX_VALUE, mValue, mType;
    private double mAmount;
    private IChangeCoutCallback mCallback;

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Cells are 32 dp square, and the count cell is 1.5 times as wide.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        mMinus = addCell("－", size, size);
        mCount = addCell("0", size * 3 / 2, size);
        mPlus = addCell("＋", size, size);
        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);
    }

    private TextView addCell(String text, int width, int height) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.DKGRAY);
        cell.setBackgroundColor(Color.parseColor("#EEEEEE"));
        LayoutParams lp = new LayoutParams(width, height);
        lp.rightMargin = 2;
        addView(cell, lp);
        return cell;
    }

    /**
     * Clicks use the new limits right away, but the button states update only on the next
     * setValue.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public void setCallback(IChangeCoutCallback callback) {
        mCallback = callback;
    }

    public void setDefultCount(int count) {
        // Not clamped: the value is shown and reported exactly as given.
        setValue(count);
    }

    @Override
    public void onClick(View v) {
        // For example, value 3 with max 3 gives min(4, 3) = 3 for plus.
        setValue(v == mPlus ? Math.min(mValue + 1, mMaxValue) : Math.max(mValue - 1, mMinValue));
    }

    private void setValue(int value) {
        mValue = value;
        mCount.setText(String.valueOf(value));
        // A disabled button takes no clicks, so no click arrives once a limit is reached.
        mMinus.setEnabled(value > mMinValue);
        mPlus.setEnabled(value < mMaxValue);
        if (mCallback != null) {
            mCallback.change(value);
            mCallback.amount(value, mType, mAmount);
        }
    }
}
