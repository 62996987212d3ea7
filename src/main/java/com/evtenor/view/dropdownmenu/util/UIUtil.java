/*
 * Converts dp to pixels by scaling with the screen density and adding 0.5 before truncating, e.g.
 * 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package com.evtenor.view.dropdownmenu.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class UIUtil {
    /**
     * dp转px，四舍五入
     */
    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
