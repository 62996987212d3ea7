/*
 * Builds a picker entirely in code: a white panel with a title bar over a horizontal row of
 * NumberPicker wheels, which subclasses fill through addWheel and read back in returnData. The
 * constructor picks the host: the activity's content view with a dim, tap-to-close layer, or a
 * given view that receives the bare panel. show adds the root view once and dismiss removes it;
 * the confirm button calls returnData before dismiss, so the subclass reports the current wheel
 * values before the picker closes.
 */
package com.evtenor.view.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Common part of the pickers: a title bar (取消 / title / 确定) over a row of wheels. Without a
 * decor view the picker covers the activity's content with a dim background and sits at its
 * bottom, a tap on the background closes it; with a decor view it is drawn inside that view.
 */
public abstract class BasePickerView {
    protected final Context context;
    /**
     * 放滚轮的行，选中行的上下各画一条分割线
     */
    protected final LinearLayout wheelsLayout;
    protected final LinearLayout titleBar;
    protected final TextView titleView;
    /**
     * Shared with the wheel row's dispatchDraw; subclasses recolor it after super() and before the
     * first draw.
     */
    protected final Paint dividerPaint = new Paint();
    /**
     * 滚轮文字大小(sp)和颜色，addWheel时使用
     */
    protected int contentSize = 18;
    /**
     * ARGB color; it and contentSize are read only inside addWheel, so a subclass must set them
     * before adding wheels.
     */
    protected int textColor = 0xFF2A2A2A;
    private final ViewGroup decorView;
    private final View rootView;
    /**
     * Set only by show(View) and handed on through getClickView; it stays null after plain show()
     * and keeps its last value across later show() calls.
     */
    private View clickView;

    protected BasePickerView(Context context, ViewGroup decorView, int backgroundColor) {
        this.context = context;
        dividerPaint.setColor(0xFFD5D5D5);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        // Being clickable, the panel consumes its own taps, so they do not reach the dim layer's
        // dismiss listener behind it.
        contentLayout.setClickable(true);

        titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(0xFFF5F5F5);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleBar.addView(barButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        // Zero width with weight 1 gives the title all the space between the two buttons.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(barButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        }));
        contentLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        wheelsLayout = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // A NumberPicker shows three rows; the middle one is the selection.
                float third = getHeight() / 3f;
                canvas.drawLine(0, third, getWidth(), third, dividerPaint);
                canvas.drawLine(0, 2 * third, getWidth(), 2 * third, dividerPaint);
            }
        };
        wheelsLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(wheelsLayout);

        if (decorView == null) {
            // The cast requires an Activity context when no decor view is given.
            this.decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            FrameLayout dimLayout = new FrameLayout(context);
            dimLayout.setBackgroundColor(backgroundColor);
            dimLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            dimLayout.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            rootView = dimLayout;
        } else {
            this.decorView = decorView;
            rootView = contentLayout;
        }
    }

    private TextView barButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFF057DFF);
        button.setPadding(dp(15), dp(10), dp(15), dp(10));
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 44dp at density 2.75 gives 121 + 0.5, so 121; 15dp at
        // density 1.5 gives 22.5 + 0.5, so 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 加一个滚轮。label非空时：centerLabel为true则标签放在滚轮右侧选中行处，否则每一项都带上标签
     */
    protected NumberPicker addWheel(final String label, boolean centerLabel) {
        NumberPicker wheel = new NumberPicker(context);
        // Keeps focus off the wheel's inner edit field, so a tap on the number does not start text
        // entry.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // These NumberPicker setters exist only from API 29; older devices keep the platform's own
        // divider, size and color. A zero divider height hides the built-in divider, because the
        // row draws its own lines.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setSelectionDividerHeight(0);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize,
                    context.getResources().getDisplayMetrics()));
            wheel.setTextColor(textColor);
        }
        // Equal weights split the row's width among the wheels; a center label is added after its
        // wheel at its own wrap width.
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null && label.length() > 0) {
            if (centerLabel) {
                TextView labelView = new TextView(context);
                labelView.setText(label);
                labelView.setTextColor(textColor);
                wheelsLayout.addView(labelView);
            } else {
                wheel.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        // For example, label "月" shows value 5 as "5月".
                        return value + label;
                    }
                });
            }
        }
        return wheel;
    }

    /**
     * 把滚轮当前选中的值回调给监听者
     */
    public abstract void returnData();

    public void show() {
        // The parent check stops repeated show calls from adding the same view a second time,
        // which ViewGroup would reject.
        if (rootView.getParent() == null) {
            decorView.addView(rootView);
        }
    }

    /**
     * 显示，选择结果回调时带上这个控件(一般是被点击的控件)
     */
    public void show(View v) {
        clickView = v;
        show();
    }

    /**
     * 显示；控件是即时加上的，没有动画可开关
     */
    public void show(boolean withAnim) {
        show();
    }

    public void dismiss() {
        // Removing a view that is not a child leaves the decor view unchanged, so dismiss may run
        // more than once.
        decorView.removeView(rootView);
    }

    protected View getClickView() {
        return clickView;
    }
}
