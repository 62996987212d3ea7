package com.evtenor.view.selectimg;

/**
 * 图片地址转换
 */
public class UriUtil {
    /**
     * Universal Image Loader needs a scheme: a bare file path such as /sdcard/a.jpg becomes
     * file:///sdcard/a.jpg, anything else is returned as it is.
     */
    public static String CheckUri(String uri) {
        if (uri.startsWith("/")) {
            return "file://" + uri;
        }
        return uri;
    }
}
