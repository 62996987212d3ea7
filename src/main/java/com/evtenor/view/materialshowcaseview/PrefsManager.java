/*
 * Stores one boolean per showcase id, under the key prefix plus the id, in a private
 * SharedPreferences file shared by every id.
 */
package com.evtenor.view.materialshowcaseview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in SharedPreferences which showcases (by id) have already been shown.
 */
public class PrefsManager {
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String FIRED_PREFIX = "fired_";
    private final String showcaseID;
    private Context context;

    public PrefsManager(Context context, String showcaseID) {
        this.context = context;
        this.showcaseID = showcaseID;
    }

    /**
     * 是否已经显示过
     */
    public boolean hasFired() {
        // Defaults to false, so an id that was never stored counts as not yet shown.
        return prefs(context).getBoolean(FIRED_PREFIX + showcaseID, false);
    }

    /**
     * 记为已显示
     */
    public void setFired() {
        // apply() writes to disk asynchronously, but hasFired sees the new value at once.
        prefs(context).edit().putBoolean(FIRED_PREFIX + showcaseID, true).apply();
    }

    /**
     * 释放context引用，之后不能再使用
     */
    public void close() {
        context = null;
    }

    /**
     * 清除全部记录，所有showcase会再次显示
     */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Every call looks up the same file by name; only the key separates the ids.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
