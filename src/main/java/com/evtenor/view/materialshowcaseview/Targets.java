/*
 * Describes what to highlight: a center point, a circle radius and the view itself.
 */
package com.evtenor.view.materialshowcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * 高亮显示的目标
 */
public interface Targets {
    /**
     * 目标中心点在窗口中的坐标
     */
    Point getPoint();

    /**
     * 高亮圆的半径
     */
    int getRadius();

    View getView();
}
