package com.bradavel.khmersongs.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells tablets from phones by the screen size class, so grids can show more columns on tablets.
 */
public class DeviceUtils {

    /**
     * True for large and extra-large screens (about 7 inches and up).
     */
    public static boolean isTabletDevice(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
