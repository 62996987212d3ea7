/*
 * Crops a picture to a square. initView decodes the file at a reduced size and places a ClipView
 * in the container. ClipView's matrix maps bitmap pixels to screen pixels and is the only state
 * the gestures change. onSizeChanged sets the frame and the first matrix, and every drag or pinch
 * posts onto the matrix and then calls fit to clamp it. clip draws the bitmap with that same
 * matrix into a new bitmap, so the saved square matches what the frame showed. save writes that
 * bitmap as a JPEG and returns its path.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtenor.HFBaseActivity;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.T;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片: shows the picture at the "path" extra under a square frame; the user moves and zooms
 * it with the fingers, and 确定 saves the part inside the frame as a JPEG in the camera temp folder.
 * The saved file's path goes back as the result under "crop_image".
 */
public class ClipImageActivity extends HFBaseActivity {

    /** Longest side the picture is decoded at, and the size of the saved square at most. */
    private static final int MAX_SIZE = 1280, OUT_SIZE = 640;
    /**
     * Created in initView once the picture decodes; save reads the crop from it.
     */
    private ClipView mClipView;

    /**
     * The caller gets the saved path under "crop_image" in onActivityResult with this requestCode.
     */
    public static void startActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_clip_image;
    }

    @Override
    public void initView() {
        setTitleText("裁剪图片");
        String path = getIntent().getStringExtra("path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // inSampleSize doubles until the longest side fits. A 4000x3000 picture gives 4000 and
        // then 2000, both over 1280, then stops at 4 (1000), so it decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded gives null here; the screen then closes with a toast.
        if (bitmap == null) {
            T.showShort(this, "图片无法读取");
            finish();
            return;
        }
        mClipView = new ClipView(this, bitmap);
        ((FrameLayout) findViewById(R.id.clip_image_container)).addView(mClipView);
        getRightTvLin("确定", 16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        Bitmap clipped = mClipView.clip();
        // Every save writes to the file IOUtils.getCameraTempFile returns.
        File file = IOUtils.getCameraTempFile();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90; on any exception the screen stays open, so the user can try again.
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            T.showShort(this, "图片保存失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("crop_image", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /** The picture under a square frame; it can be dragged and pinched but always fills the frame. */
    private static class ClipView extends ImageView {
        /**
         * Kept so fit and clip can map the bitmap's own bounds through the matrix.
         */
        private final Bitmap mBitmap;
        /**
         * Maps bitmap pixels to view pixels; onDraw, fit and clip all read this one matrix.
         */
        private final Matrix mMatrix = new Matrix();
        /**
         * The crop square, in view coordinates.
         */
        private final RectF mFrame = new RectF();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mShade = new Path();
        private final ScaleGestureDetector mScaleDetector;
        /**
         * Where the active pointer was on the last event, used as the start of the next drag step.
         */
        private float mLastX, mLastY;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            setImageBitmap(bitmap);
            // MATRIX scale type makes the ImageView draw through the matrix passed to
            // setImageMatrix.
            setScaleType(ScaleType.MATRIX);
            setBackgroundColor(Color.BLACK);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the point between the fingers, then fit pulls the picture back
                    // over the frame if needed.
                    mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    fit();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame is 80% of the smaller view side. In a 1080x1920 view the side is 864,
            // spanning x 108 to 972 and y 528 to 1392.
            float side = Math.min(w, h) * 0.8f;
            mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // The smaller bitmap side is scaled to the frame side. A 1000x750 bitmap with side 864
            // gets scale 1.152 and shows at 1152x864, centred in the view.
            float scale = side / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
            fit();
        }

        /** Keeps the picture at least as big as the frame and the frame inside the picture. */
        private void fit() {
            RectF shown = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(shown);
            // grow is above 1 when the picture is narrower or shorter than the frame. It then
            // enlarges about the frame centre just enough to cover it, and the bounds are mapped
            // again.
            float grow = Math.max(mFrame.width() / shown.width(), mFrame.height() / shown.height());
            if (grow > 1) {
                mMatrix.postScale(grow, grow, mFrame.centerX(), mFrame.centerY());
                shown.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                mMatrix.mapRect(shown);
            }
            // After the grow the picture is at least as wide as the frame, so at most one edge can
            // sit inside it. That edge is shifted back to the frame, and the same holds for dy.
            float dx = shown.left > mFrame.left ? mFrame.left - shown.left : shown.right < mFrame.right ? mFrame.right - shown.right : 0;
            float dy = shown.top > mFrame.top ? mFrame.top - shown.top : shown.bottom < mFrame.bottom ? mFrame.bottom - shown.bottom : 0;
            mMatrix.postTranslate(dx, dy);
            setImageMatrix(mMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mScaleDetector.onTouchEvent(event);
            // Drags only with one finger and while no pinch is running, so a pinch does not also
            // pan.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                fit();
            }
            // When the first finger lifts, index 1 is the finger that stays. Its position is
            // stored, so the next move does not jump by the distance between the two fingers.
            int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(index);
            mLastY = event.getY(index);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mShade.reset();
            // EVEN_ODD leaves the area inside both rectangles unfilled, so the shade covers only
            // the space outside the frame.
            mShade.setFillType(Path.FillType.EVEN_ODD);
            mShade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mShade.addRect(mFrame, Path.Direction.CW);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#99000000"));
            canvas.drawPath(mShade, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mFrame, mPaint);
        }

        /** The part of the picture inside the frame, at most OUT_SIZE pixels square. */
        Bitmap clip() {
            // The output is the frame side capped at OUT_SIZE: an 864 frame gives 640, and a 500
            // frame stays 500.
            int size = (int) Math.min(OUT_SIZE, mFrame.width());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // White shows through any transparent pixels of the picture in the JPEG.
            canvas.drawColor(Color.WHITE);
            // Scaling by size / frame width and moving the frame's corner to the origin maps the
            // frame onto the output. Drawing with mMatrix then places the same pixels the frame
            // showed.
            float scale = size / mFrame.width();
            canvas.scale(scale, scale);
            canvas.translate(-mFrame.left, -mFrame.top);
            canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
    }
}
