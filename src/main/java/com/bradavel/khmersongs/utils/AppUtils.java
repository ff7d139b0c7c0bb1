package com.bradavel.khmersongs.utils;

import android.text.TextUtils;

/**
 * Formats the play and download counts shown under each song, e.g. 950 -> "950",
 * 1520 -> "1.5K", 2300000 -> "2.3M".
 */
public class AppUtils {
    private static final String[] SUFFIXES = {"K", "M", "B"};

    /**
     * Counts are cut down (not rounded) to one decimal and a ".0" is dropped, so 1999 shows as
     * "1.9K" and 1000 as "1K". An empty count stays empty, and text that is not a whole number is
     * shown as it came.
     */
    public static String getTotalViewCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        if (value < 1000) {
            return String.valueOf(value);
        }
        long unit = 1000;
        int index = 0;
        while (index < SUFFIXES.length - 1 && value >= unit * 1000) {
            unit *= 1000;
            index++;
        }
        long tenths = value * 10 / unit;
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return number + SUFFIXES[index];
    }
}
