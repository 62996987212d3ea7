/*
 * A PhotoView built from a Context alone, so pager pages can create it in code.
 */
package com.evtenor.view.new_select_photo;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * 可双指缩放、双击放大的图片控件(缩放由PhotoView完成)
 */
public class ZoomImageView extends PhotoView {

    public ZoomImageView(Context context) {
        super(context);
    }
}
