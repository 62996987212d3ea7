/*
 * Wraps one Android View as a spotlight target, reporting the view's centre in window coordinates
 * and a radius taken from its measured size.
 */
package com.evtenor.view.materialshowcaseview;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class ViewTarget implements Targets {

    private final View mView;

    public ViewTarget(View view) {
        this.mView = view;
    }

    public ViewTarget(int viewId, Activity activity) {
        mView = activity.findViewById(viewId);
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // The centre is the window-relative top-left corner plus half the laid-out size. For
        // example, a 100x40 view at (20,300) gives (70,320).
        int x = location[0] + mView.getWidth() / 2;
        int y = location[1] + mView.getHeight() / 2;
        return new Point(x, y);
    }

    @Override
    public int getRadius() {
        // The radius is half the larger measured side plus 10 pixels. A 100x40 view gives 60; with
        // no view the fixed value 200 is returned.
        if (mView != null) {
            int a = 0;
            if (mView.getMeasuredHeight() > mView.getMeasuredWidth()) {
                a = mView.getMeasuredHeight() / 2 ;
            } else {
                a = mView.getMeasuredWidth() / 2 ;

            }
            return a+10;
        }
        return 200 ;
    }

    @Override
    public View getView() {
        return mView;
    }
}
