package com.bradavel.khmersongs.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Gives the app's Khmer font (assets/Kh-Battambang.ttf). One instance is kept for the whole app
 * and the font file is read only once, since the adapters ask for it on every row.
 */
public class TypeFaceUtils {
    private static final String FONT_ASSET = "Kh-Battambang.ttf";
    private static TypeFaceUtils instance;

    private final Context context;
    private Typeface typeface;

    private TypeFaceUtils(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, not the caller's activity, so no screen is held after it
     * closes.
     */
    public static synchronized TypeFaceUtils init(Context context) {
        if (instance == null) {
            instance = new TypeFaceUtils(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        }
        return typeface;
    }

    /**
     * The whole text drawn in the Khmer font; a null text gives an empty one.
     */
    public CharSequence getTextWithFont(String text) {
        SpannableString styled = new SpannableString(text == null ? "" : text);
        styled.setSpan(new CustomTypefaceSpan("", getTypeface()), 0, styled.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
