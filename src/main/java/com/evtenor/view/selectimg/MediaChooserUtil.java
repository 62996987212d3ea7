/*
 * Shared constants for the image chooser screens: intent keys, request codes, select modes, and
 * size and count limits. It also has helpers that query the media store for one bucket's images.
 * createImgsCursor is the single query behind both BucketImageFragment.getImgsList and
 * getImagesCount. Several limits are public static non-final fields, so any code can change them
 * at runtime for all callers.
 */
package com.evtenor.view.selectimg;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class MediaChooserUtil {
    public static final String IMG_LIST = "img_list";

    public static int MAX_MEDIA_LIMIT = 100;   //最大选择图片数量
    public static int SELECTED_IMAGE_SIZE_IN_MB = 20; //图片最大20M
    public static int SELECTED_VIDEO_SIZE_IN_MB = 20;  //视频最大20M
    public static int SELECTED_MEDIA_COUNT = 0;   //已选择数量

    public static boolean showCameraVideo = true;
    public static boolean showImage = true;
    public static boolean showVideo = true;

    public static String folderName = "learnNcode";

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;//拍照
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;//拍摄

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static final int SELECT_TYPE_SINGLE_CHOICE = 0x012;//单选  (0x012   18)
    public static final int SELECT_TYPE_MUTI_CHOICE = 0x014;//多选      （0x014 20）
    public static final int BUCKET_SELECT_IMAGE_CODE = 1000;
    public static final int BUCKET_SELECT_VIDEO_CODE = 2000;
    public final static int REQUEST_GET_IMG_LIST = 0x24;
    public static String SELECT_TYPE = "select_type";

    /**
     * Filters by BUCKET_DISPLAY_NAME equal to the argument, newest first by DATE_TAKEN, and
     * returns the path and _ID columns. The caller owns the cursor and must close it.
     */
    public static Cursor createImgsCursor(Context context, String bucketId) {
        String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?"; //筛选条件
        String[] whereArgs = {String.valueOf(bucketId)};
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID}; //要返回的数据字段
        String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";        //排序方式

        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, order);
    }

    public static long ChekcMediaFileSize(File file, boolean isVideoFile) {
        //文件大小超过限制时返回文件大小(MB)，否则返回0
        long length = file.length();
        // Integer division rounds down to whole MB. A 20.9 MB file gives 20, which is not over a
        // 20 limit, so the method returns 0. A missing file has length 0 and also returns 0.
        long length1 = length / 1024 / 1024;

        // Chooses the video or image limit according to the flag; both default to 20.
        long selectsize = isVideoFile ? SELECTED_VIDEO_SIZE_IN_MB : SELECTED_IMAGE_SIZE_IN_MB;
        /* MB */
        if (length1 > selectsize) {
            return length1;
        } else {
            return 0;
        }
    }

    public static int getImagesCount(Context context, String bucketId) {
        Cursor cursor = createImgsCursor(context, bucketId);
        try {
            // The cursor is closed in finally after its row count is read, even if getCount
            // throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
