// Stand-in for afinal's FinalBitmap (not served here): shows images in views through the served
// Universal Image Loader. The configured disk cache path is the image's own local file: when it
// exists it is shown instead of the address, and an image fetched from the network is copied there.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.tsz.afinal.bitmap.display.Displayer;

public class FinalBitmap {

    private final Context context;
    private String diskCachePath;
    private Bitmap loadingImage;
    private Bitmap loadfailImage;
    private Displayer displayer;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return new FinalBitmap(context.getApplicationContext());
    }

    public void configDiskCachePath(String path) {
        diskCachePath = path;
    }

    public void configLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    public void configLoadfailImage(Bitmap bitmap) {
        loadfailImage = bitmap;
    }

    public void configDisplayer(Displayer displayer) {
        this.displayer = displayer;
    }

    public void display(View view, String uri) {
        display(view, uri, 0, 0);
    }

    /** Shows uri (an address or a local path) in view, decoded at width x height when both are set. */
    public void display(View view, String uri, int width, int height) {
        final String cachePath = diskCachePath;
        String source = cachePath != null && new File(cachePath).isFile() ? cachePath : uri;
        if (source != null && source.startsWith("/")) {
            source = "file://" + source;
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(drawable(loadingImage)).showImageOnFail(drawable(loadfailImage));
        final Displayer viewDisplayer = displayer;
        if (viewDisplayer != null) {
            options.displayer(new BitmapDisplayer() {
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    viewDisplayer.display(imageAware.getWrappedView(), bitmap);
                }
            });
        }
        ImageAware target = view instanceof ImageView ? new ImageViewAware((ImageView) view) : new ViewAware(view) {
            @Override
            protected void setImageDrawableInto(Drawable drawable, View view) {
                view.setBackground(drawable);
            }

            @Override
            protected void setImageBitmapInto(Bitmap bitmap, View view) {
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        };
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        ImageLoader.getInstance().displayImage(source, target, options.build(), size, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (cachePath != null && imageUri.startsWith("http")) {
                    saveToCachePath(imageUri, new File(cachePath));
                }
            }
        }, null);
    }

    /** Copies Universal Image Loader's downloaded file for imageUri to target, off the main thread. */
    private static void saveToCachePath(String imageUri, final File target) {
        final File downloaded = ImageLoader.getInstance().getDiskCache().get(imageUri);
        if (downloaded == null || !downloaded.isFile() || target.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    InputStream in = new FileInputStream(downloaded);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[16 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (IOException e) {
                    target.delete();
                }
            }
        }, "FinalBitmap cache").start();
    }

    private Drawable drawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The image stored at the cache file path, or null when there is none. */
    public Bitmap getBitmapFromCache(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A decoded copy of the image for key (its address) held in memory, or null. */
    public Bitmap getBitmapFromMemoryCache(String key) {
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(key, ImageLoader.getInstance().getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    /** true stops the loads under way and drops the queued ones. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        if (exitTasksEarly) {
            ImageLoader.getInstance().stop();
        }
    }

    /** Lets go of the images held in memory. */
    public void closeCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
