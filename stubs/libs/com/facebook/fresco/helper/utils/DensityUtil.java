package com.facebook.fresco.helper.utils;

import android.content.Context;

/**
 * Stand-in for fresco-helper's DensityUtil (not served): the display size in pixels.
 */
public class DensityUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
