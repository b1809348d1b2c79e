/*
 * Reads the resource configuration and display metrics at the time of each call, so the answers
 * follow rotation.
 */
package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    // a screen of at least 600dp on its shorter side
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a tablet counts as one in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // in pixels
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
