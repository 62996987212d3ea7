/*
 * Builds a horizontal row of five square star views and fills them from a score. setRating gives
 * each star a fill fraction of rating minus its index, clamped to 0..1. It then spins every star
 * with any fill through one full turn, each starting a little later than the one before. Each
 * StarView draws a grey ten-point star and then draws the same path in amber, clipped to the left
 * part of its box that matches its fill.
 */
package com.evtenor.view.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Five stars showing a score out of five, filled in part for fractions (4.5 fills four and a half
 * stars). Setting a score spins the filled stars once.
 */
public class RotationRatingBar extends LinearLayout {

    private static final int STARS = 5;

    public RotationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20dp converted to pixels, for example 40px squares at density 2.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < STARS; i++) {
            addView(new StarView(context), new LayoutParams(size, size));
        }
    }

    public void setRating(float rating) {
        for (int i = 0; i < STARS; i++) {
            StarView star = (StarView) getChildAt(i);
            // Worked example: a rating of 3.5 gives stars 0 to 2 a fill of 1, star 3 a fill of
            // 0.5, and star 4 a fill of 0 (-0.5 clamped up).
            star.fill = Math.max(0f, Math.min(1f, rating - i));
            star.invalidate();
            if (star.fill > 0) {
                // Resetting to 0 first keeps the spin visible: a star left at 360 by an earlier
                // call would otherwise not move at all.
                star.setRotation(0);
                // The 100ms-per-index delay makes the stars turn one after another from the left.
                star.animate().rotation(360).setDuration(500).setStartDelay(i * 100L).start();
            }
        }
    }

    private static class StarView extends View {
        float fill;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path star = new Path();

        StarView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
            star.reset();
            for (int i = 0; i < 10; i++) {
                // Ten vertices 36 degrees apart, starting straight up; even ones sit on the outer
                // radius and odd ones at 0.4 of it, which gives the star's inner corners.
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float radius = i % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (radius * Math.cos(angle)), y = cy + (float) (radius * Math.sin(angle));
                if (i == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(Color.LTGRAY);
            canvas.drawPath(star, paint);
            canvas.save();
            // The clip starts at the star's left bounding edge and is 2r times fill wide, so a
            // fill of 0.5 colours exactly the left half.
            canvas.clipRect(cx - r, 0, cx - r + 2 * r * fill, getHeight());
            paint.setColor(Color.parseColor("#FFB400"));
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }
}
