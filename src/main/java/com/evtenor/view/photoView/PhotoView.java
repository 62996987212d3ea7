package com.evtenor.view.photoView;

import android.content.Context;

/**
 * The zoomable photo of the big-photo pagers, on the served PhotoView; enable() turns zooming on.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public void enable() {
        setZoomable(true);
    }
}
