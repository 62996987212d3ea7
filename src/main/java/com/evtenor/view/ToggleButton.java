/*
 * Keeps one on/off flag and draws it. A click calls toggle(), which flips the flag, redraws and
 * tells any listener. setToggleOn and setToggleOff set the flag and redraw without a callback. The
 * default size is 50 by 30 dp.
 */
package com.evtenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a switch drawn as a rounded track with a round knob, green when on and grey when off.
 * A tap or toggle() flips it and tells the listener; setToggleOn/Off only show a state.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the parent demands an exact size or sets a smaller
        // limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height turns the track ends into semicircles and also sizes the knob.
        float h = getHeight(), w = getWidth(), radius = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? Color.parseColor("#4EBB7F") : Color.parseColor("#DADBDA"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob sits at the right end when on and at the left end when off. It is 2 px smaller
        // than the half-height, so a rim of track shows around it.
        canvas.drawCircle(toggleOn ? w - radius : radius, radius, radius - 2, paint);
    }
}
