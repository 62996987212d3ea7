package com.evtenor.view.citypicker.utils;

import android.text.TextUtils;

/**
 * Text helpers for the city picker.
 */
public class StringUtils {

    /**
     * The place name used for a city: a county district (县) stands for itself, otherwise the city
     * is taken; a trailing 县 or 市 is dropped, so "杭州市" gives "杭州". Empty when both are unknown.
     */
    public static String extractLocation(String city, String district) {
        String name = !TextUtils.isEmpty(district) && district.endsWith("县") ? district : city;
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.length() > 1 && (name.endsWith("县") || name.endsWith("市")) ? name.substring(0, name.length() - 1) : name;
    }
}
