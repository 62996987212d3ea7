/*
 * Plain holder for one image folder; its display name is derived from the path rather than set.
 */
package com.evtenor.view.new_select_photo;

/**
 * 一个图片文件夹：路径、文件夹名、第一张图片和图片数量
 */
public class ImageFloder {
    private String dir;
    private String name;
    private String firstImagePath;
    private int count;

    /**
     * 设置文件夹路径，文件夹名取路径最后一段
     */
    public void setDir(String dir) {
        this.dir = dir;
        // The name is the text after the last '/', e.g. /sdcard/DCIM/Camera gives Camera; a path
        // without '/' is used whole.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getName() {
        return name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
