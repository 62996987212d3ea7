/*
 * Builds a title-less dialog in code: a vertical, centred layout on a translucent black panel
 * holding a spinner above white text. The window background is made transparent so that only the
 * panel shows. Outside touches do not close the dialog, but the back key still can, since it stays
 * cancelable.
 */
package com.evtenor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 自定义等待对话框: a spinner with a short text over a dimmed screen.
 */
public class CustomProgressDialog extends Dialog {

    private TextView mMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp is converted with the screen density and truncated: density 3 gives 60 pixels.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // The alpha byte CC is about 80 percent opacity, so the screen behind shows faintly
        // through the panel.
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setText("加载中...");
        layout.addView(mMessage);
        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // Without a transparent window background, the default dialog frame would show around the
        // panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
