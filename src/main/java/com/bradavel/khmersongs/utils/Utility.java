package com.bradavel.khmersongs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.model.MediaData;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers: loading a tapped list into the playlist manager (and keeping it as the
 * now-playing list), dp conversion, empty-string and network checks, and MD5 file names.
 */
public class Utility {
    private static List<MediaData> musicList = new ArrayList<>();

    /**
     * Copies the list, so a later refresh of the screen's adapter leaves the queue alone, and loads
     * it with the position into the playlist manager without starting playback.
     */
    public static void setupPlaylistManager(List<MediaData> items, int position) {
        musicList = new ArrayList<>(items);
        App.getPlaylistManager().setParameters(musicList, position);
    }

    /**
     * The list last loaded by setupPlaylistManager; empty before that.
     */
    public static List<MediaData> getMusicList() {
        return musicList;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Also true for "null", which JSONObject.getString returns for a JSON null.
     */
    public static boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetUtils.isConnectingToInternet(context);
    }

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. Every Java platform has MD5
     * and UTF-8, so the catch cannot happen.
     */
    public static String md5Covert(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
