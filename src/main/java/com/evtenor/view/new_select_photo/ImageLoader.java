package com.evtenor.view.new_select_photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads local image files into ImageViews for the photo grids: decoded on worker threads, scaled
 * down to about the view's size and kept in a memory cache. With Type.LIFO the most recently
 * requested image (the one just scrolled into view) is decoded first.
 */
public class ImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;
    private final LruCache<String, Bitmap> mLruCache;
    private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<Runnable>();
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, final Type type) {
        // An eighth of the heap for decoded bitmaps.
        mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread("ImageLoader-" + i) {
                @Override
                public void run() {
                    try {
                        while (true) {
                            (type == Type.LIFO ? mTasks.takeLast() : mTasks.takeFirst()).run();
                        }
                    } catch (InterruptedException e) {
                        // the worker ends
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * 单例；第一次调用时以一个线程、后进先出创建
     */
    public static ImageLoader getInstance() {
        return getInstance(1, Type.LIFO);
    }

    /**
     * 单例；线程数和调度方式只在第一次创建时生效
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * 把path处的图片显示到imageView上。imageView的tag被设为path，复用的控件只显示最后请求的图片。
     */
    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = mLruCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mTasks.add(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mLruCache.get(path);
                if (bitmap == null) {
                    bitmap = decode(path, imageView);
                    if (bitmap != null) {
                        mLruCache.put(path, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the view (a third of the
     * screen width for a view not laid out yet, as in a three-column grid).
     */
    private static Bitmap decode(String path, ImageView imageView) {
        int reqWidth = imageView.getWidth();
        int reqHeight = imageView.getHeight();
        if (reqWidth <= 0 || reqHeight <= 0) {
            reqWidth = reqHeight = imageView.getResources().getDisplayMetrics().widthPixels / 3;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 清空内存缓存
     */
    public void clearCache() {
        mLruCache.evictAll();
    }
}
