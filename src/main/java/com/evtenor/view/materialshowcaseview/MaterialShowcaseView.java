/*
 * Draws a dimming mask over the whole window with a circular hole at mPosition, and places a text
 * above or below that hole. show() adds the view to the decor view and fades it in. A tap calls
 * hide(), which fades it out and removes it. The resulting detach tells the IDetachedListener
 * whether the removal came from hide() or from the window going away.
 */
package com.evtenor.view.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-window overlay: darkens the window except a circle around its target and shows a text
 * below the target (above it when the target is in the lower half). A touch dismisses it.
 */
public class MaterialShowcaseView extends FrameLayout {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final TextView mContentText;
    private final AnimationFactory mAnimationFactory = new AnimationFactory();
    private Point mPosition = new Point();
    /**
     * Pixel radius of the hole, used until a posted setTarget replaces it.
     */
    private int mRadius = 200;
    private static final long FADE_DURATION = 100L;
    private IDetachedListener mDetachedListener;
    /**
     * Set only by hide(); it lets onDetachedFromWindow tell a tap dismissal from a detach caused
     * by the window closing, and it stops a second tap from starting another fade.
     */
    private boolean mWasDismissed = false;

    public MaterialShowcaseView(Context context) {
        super(context);
        // FrameLayout skips onDraw unless this is cleared, and the mask is drawn there.
        setWillNotDraw(false);
        mMaskPaint.setColor(Color.parseColor("#c8000000"));
        // With even-odd filling, the circle area is covered by both the rectangle and the circle,
        // so it stays unpainted and forms the hole.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setGravity(Gravity.CENTER);
        addView(mContentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置高亮目标，位置在显示时(布局完成后)读取
     */
    public void setTarget(final Targets target) {
        post(new Runnable() {
            @Override
            public void run() {
                // The radius is set before setPosition because setPosition uses it for the text
                // margins.
                mRadius = target.getRadius();
                setPosition(target.getPoint());
            }
        });
    }

    public void setContentText(CharSequence text) {
        mContentText.setText(text);
    }

    void setDetachedListener(IDetachedListener listener) {
        mDetachedListener = listener;
    }

    Point getPosition() {
        return mPosition;
    }

    /**
     * 设置高亮圆心，并把文字放到圆的下面或上面
     */
    void setPosition(Point position) {
        mPosition = position;
        LayoutParams params = (LayoutParams) mContentText.getLayoutParams();
        // Example with height 2000 and radius 200: y 1500 lies in the lower half, so the text is
        // bottom-aligned with a bottom margin of 700 and ends at y 1300, the circle's top. y 400
        // gives a top margin of 600, so the text starts at the circle's bottom.
        if (position.y > getHeight() / 2) {
            params.gravity = Gravity.BOTTOM;
            params.topMargin = 0;
            params.bottomMargin = getHeight() - position.y + mRadius;
        } else {
            params.gravity = Gravity.TOP;
            params.topMargin = position.y + mRadius;
            params.bottomMargin = 0;
        }
        mContentText.setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mMaskPath.addCircle(mPosition.x, mPosition.y, mRadius, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !mWasDismissed) {
            hide();
        }
        // Every touch is consumed, so views under the overlay receive none while it is shown.
        return true;
    }

    /**
     * 加到activity的窗口上并淡入
     */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        mAnimationFactory.fadeInView(this, FADE_DURATION, new IAnimationFactory.AnimationStartListener() {
            @Override
            public void onAnimationStart() {
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * 淡出并从窗口移除，移除后通知IDetachedListener
     */
    public void hide() {
        mWasDismissed = true;
        mAnimationFactory.fadeOutView(this, FADE_DURATION, new IAnimationFactory.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDetachedListener != null) {
            mDetachedListener.onShowcaseDetached(this, mWasDismissed);
        }
    }
}
