/*
 * A single-wheel picker: the Builder collects the title, colors, text size, default index and dim
 * color, and build() passes them to the base class, which then gets one wheel without a label.
 * setPicker loads the items, turning each into display text and setting the wheel's range to
 * 0..n-1. On confirm the listener receives the wheel's index, zeros for the second and third
 * indexes, and the view passed to show(View).
 */
package com.evtenor.view.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.evtenor.view.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 条件选择器：一个滚轮列出setPicker给的选项(IPickerViewData显示getPickerViewText，其他显示toString)，
 * 确定后回调选中项的下标。
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener mListener;
    private final NumberPicker mWheel;
    private final int mOption1;

    private OptionsPickerView(Builder builder) {
        super(builder.context, null, builder.backgroundColor);
        mListener = builder.listener;
        mOption1 = builder.option1;
        // Set before addWheel below, because the base class reads contentSize and textColor only
        // when the wheel is created.
        contentSize = builder.contentTextSize;
        if (builder.textColorCenterRes != 0) {
            // Resource ids become colors here; 0 means not set and keeps the base default.
            textColor = context.getResources().getColor(builder.textColorCenterRes);
        }
        if (builder.titleColorRes != 0) {
            titleView.setTextColor(context.getResources().getColor(builder.titleColorRes));
        }
        titleView.setText(builder.titleText);
        dividerPaint.setColor(builder.dividerColor);
        wheelsLayout.setBackgroundColor(builder.bgColor);
        mWheel = addWheel(null, false);
    }

    /**
     * 设置选项，选中Builder.setSelectOptions给的那一项
     */
    public void setPicker(List<T> optionsItems) {
        String[] texts = new String[optionsItems.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = optionsItems.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // Clearing the displayed values first matters because NumberPicker rejects a range wider
        // than its current displayed array: going from 3 items to 5, setMaxValue(4) would throw
        // while the old 3 texts were still set.
        mWheel.setDisplayedValues(null);
        // With an empty list the wheel keeps its previous range and texts, and returnData still
        // reports its value.
        if (texts.length > 0) {
            mWheel.setMinValue(0);
            mWheel.setMaxValue(texts.length - 1);
            mWheel.setDisplayedValues(texts);
            // The default index is capped at the last item: option1 7 with 4 items selects index
            // 3.
            mWheel.setValue(Math.min(mOption1, texts.length - 1));
        }
    }

    /**
     * 回调选中项的下标；只有一个滚轮，后两个下标为0
     */
    @Override
    public void returnData() {
        // The wheel's value equals the item index because its range starts at 0.
        mListener.onOptionsSelect(mWheel.getValue(), 0, 0, getClickView());
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private int contentTextSize = 18;
        private int dividerColor = 0xFFD5D5D5;
        private int option1;
        private int bgColor = 0xFFFFFFFF;
        private int titleColorRes;
        private int textColorCenterRes;
        /**
         * Black at alpha 0x66, the dim layer drawn over the page behind the panel.
         */
        private int backgroundColor = 0x66000000;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * 滚轮文字大小(sp)
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * 默认选中项；只有一个滚轮，option2不用
         */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            return this;
        }

        /**
         * 滚轮区域的背景色
         */
        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * 标题文字颜色(颜色资源id)
         */
        public Builder setTitleColor(int titleColorRes) {
            this.titleColorRes = titleColorRes;
            return this;
        }

        /**
         * 滚轮文字颜色(颜色资源id)
         */
        public Builder setTextColorCenter(int textColorCenterRes) {
            this.textColorCenterRes = textColorCenterRes;
            return this;
        }

        /**
         * 单位文字的显示方式(见TimePickerView.Builder.isCenterLabel)；本选择器的滚轮没有单位文字，无需设置
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * 选择器外面盖住页面的半透明背景色
         */
        public Builder setBackgroundId(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public OptionsPickerView build() {
            // Each call creates a new picker with its own views; setPicker has to follow before
            // show, or the wheel has no items.
            return new OptionsPickerView(this);
        }
    }
}
