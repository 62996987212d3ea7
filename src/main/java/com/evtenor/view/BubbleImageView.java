package com.evtenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A chat picture cut to the shape of a chat bubble: the bubble drawable, stretched over the
 * picture, is used as its mask.
 */
public class BubbleImageView extends ImageView {

    private String mUrl;

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the default image, then the picture at url in the bubble shape once it has loaded.
     */
    public void load(final String url, final int bubbleResId, int defaultResId) {
        mUrl = url;
        setImageResource(defaultResId);
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A recycled row may have been given another picture meanwhile.
                if (url.equals(mUrl)) {
                    setLocalImageBitmap(loadedImage, bubbleResId);
                }
            }
        });
    }

    public void setLocalImageBitmap(Bitmap bitmap, int bubbleResId) {
        if (bitmap == null) {
            setImageBitmap(null);
            return;
        }
        Bitmap shaped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shaped);
        Drawable bubble = getResources().getDrawable(bubbleResId);
        bubble.setBounds(0, 0, shaped.getWidth(), shaped.getHeight());
        bubble.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        setImageBitmap(shaped);
    }
}
