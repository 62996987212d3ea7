/*
 * A date-time picker with up to six wheels (year, month, day, hour, minute, second) whose values
 * live in one Calendar, mSelected. Any wheel change runs readWheels, which writes the visible
 * wheels into mSelected, then showSelected, which clamps it to the start and end times, fits the
 * day wheel to the month's length and writes every visible field back to the wheels. The
 * constructor runs showSelected once so the wheels open on the clamped initial time; returnData
 * reports mSelected.
 */
package com.evtenor.view.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年、月、日、时、分、秒六个滚轮，setType决定显示哪些。
 * 选择结果(限制在setRangDate的范围内)通过OnTimeSelectListener回调。
 */
public class TimePickerView extends BasePickerView {
    /**
     * Indexes here match mWheels, type, labels and the min/max arrays: 0 is year through 5,
     * second.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener mListener;
    private final Calendar mStartDate;
    private final Calendar mEndDate;
    /**
     * 当前选中的时间，隐藏的滚轮保持其初始值
     */
    private final Calendar mSelected;
    /**
     * Slots stay null for wheels turned off by setType, and every loop checks for that.
     */
    private final NumberPicker[] mWheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        super(builder.context, builder.decorView, 0x66000000);
        mListener = builder.listener;
        contentSize = builder.contentSize;
        dividerPaint.setColor(builder.dividerColor);
        titleBar.setVisibility(builder.titleVisibility);
        mStartDate = builder.startDate;
        mEndDate = builder.endDate;
        // Cloned so the picker's edits do not change the Calendar given to setDate.
        mSelected = (Calendar) builder.date.clone();
        // Only the year range comes from the bounds; the other fields get their full ranges, and
        // showSelected pulls an out-of-range choice back to the nearest bound. The day's 31 is cut
        // per month by showSelected.
        int[] min = {mStartDate.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {mEndDate.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (builder.type[i]) {
                mWheels[i] = addWheel(builder.labels[i], builder.centerLabel);
                mWheels[i].setMinValue(min[i]);
                mWheels[i].setMaxValue(max[i]);
                mWheels[i].setOnValueChangedListener(changeListener);
            }
        }
        showSelected();
    }

    /**
     * 读滚轮的值到mSelected(日超出当月天数时取当月最后一天)，再限制在范围内
     */
    private void readWheels() {
        // The day is read first and the calendar's day set to 1 before month and year change, so a
        // month switch cannot roll over: moving to February with day 31 gives day 1, month index
        // 1, then min(31, 28 or 29).
        int day = mWheels[2] != null ? mWheels[2].getValue() : mSelected.get(Calendar.DAY_OF_MONTH);
        mSelected.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null && i != 2) {
                // The wheel shows months 1 to 12 while Calendar.MONTH counts from 0, hence the
                // minus one here and the plus one in showSelected.
                mSelected.set(FIELDS[i], i == 1 ? mWheels[i].getValue() - 1 : mWheels[i].getValue());
            }
        }
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(day,
                mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        showSelected();
    }

    private void showSelected() {
        // If the year wheel is moved past the end year, mSelected becomes the end time and every
        // wheel jumps back to it.
        if (mSelected.before(mStartDate)) {
            mSelected.setTimeInMillis(mStartDate.getTimeInMillis());
        } else if (mSelected.after(mEndDate)) {
            mSelected.setTimeInMillis(mEndDate.getTimeInMillis());
        }
        if (mWheels[2] != null) {
            // Resized before the values are written, so the day set below always lies within the
            // days of the selected month.
            mWheels[2].setMaxValue(mSelected.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null) {
                // NumberPicker.setValue does not fire OnValueChangeListener, so this write-back
                // does not re-enter readWheels.
                mWheels[i].setValue(i == 1 ? mSelected.get(FIELDS[i]) + 1 : mSelected.get(FIELDS[i]));
            }
        }
    }

    /**
     * 回调滚轮上当前的时间
     */
    @Override
    public void returnData() {
        // Hidden fields are included with the values they had from the initial time, for example
        // the seconds when only date wheels are shown.
        mListener.onTimeSelect(mSelected.getTime(), getClickView());
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * One flag per wheel in FIELDS order; the constructor reads all six entries.
         */
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private boolean centerLabel = true;
        private int dividerColor = 0xFFD5D5D5;
        private int contentSize = 18;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;
        private int titleVisibility = View.VISIBLE;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
            startDate = Calendar.getInstance();
            // Calendar months count from 0, so 0 and 11 are the first and last month of the
            // default bounds.
            startDate.set(1900, 0, 1, 0, 0, 0);
            endDate = Calendar.getInstance();
            endDate.set(2100, 11, 31, 23, 59, 59);
        }

        /**
         * 显示哪些滚轮：年、月、日、时、分、秒
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * 六个滚轮的单位文字
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            // Labels are passed to addWheel, where an empty string adds no label.
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * true：单位只在选中行旁显示一次；false：每一项都带单位
         */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * 滚轮文字大小(sp)
         */
        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /**
         * 初始选中的时间
         */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * 可选的时间范围
         */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * 标题栏(取消、确定)的可见性，View.VISIBLE / View.GONE
         */
        public Builder setTitleLlStatus(int visibility) {
            titleVisibility = visibility;
            return this;
        }

        /**
         * 显示在哪个控件里；null则盖在当前activity上
         */
        public Builder setDecorView(ViewGroup decorView) {
            // Non-null makes the base class put the bare panel in this view, without a dim layer
            // or tap-to-close.
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
