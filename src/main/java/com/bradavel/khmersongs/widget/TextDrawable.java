package com.bradavel.khmersongs.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A coloured rectangle with the first letter of a name in its middle, shown in place of a missing
 * picture. Built with TextDrawable.builder().beginConfig().endConfig().rect().build(name, color);
 * it fills whatever bounds it is given.
 */
public class TextDrawable extends Drawable {
    private final Paint backgroundPaint;
    private final Paint textPaint;
    private final String letter;

    private TextDrawable(String text, int color) {
        letter = text == null || text.isEmpty() ? "" : text.substring(0, text.offsetByCodePoints(0, 1)).toUpperCase();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRect(r, backgroundPaint);

        // The letter is half the shorter side high, centred on both axes.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(letter, r.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        backgroundPaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The fluent chain the adapters use. The tile has no settings to change and is always a
     * rectangle, so beginConfig, endConfig and rect only continue the chain.
     */
    public static class Builder {

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder rect() {
            return this;
        }

        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
