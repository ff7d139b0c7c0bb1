package com.bradavel.khmersongs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of the playing list: three vertical bars rising and falling out of step.
 * After play() each drawn frame asks for the next one, so the bars move only while the view is
 * drawn (a hidden row costs nothing).
 */
public class CustomPlayingIndicator extends View {
    private static final int BAR_COUNT = 3;
    // One rise and fall of a bar, in milliseconds.
    private static final long PERIOD = 900;
    // Lowest bar height as a share of the view height.
    private static final float MIN_LEVEL = 0.2f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private long startTime;

    public CustomPlayingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.RED);
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void setDrawColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void play() {
        if (!playing) {
            playing = true;
            startTime = SystemClock.uptimeMillis();
        }
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        // Bars and the gaps between them are the same width.
        float barWidth = width / (float) (BAR_COUNT * 2 - 1);
        long elapsed = playing ? SystemClock.uptimeMillis() - startTime : 0;
        float bottom = top + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            double angle = 2 * Math.PI * elapsed / PERIOD + i * 2 * Math.PI / BAR_COUNT;
            float level = MIN_LEVEL + (1 - MIN_LEVEL) * (float) (0.5 + 0.5 * Math.sin(angle));
            float x = left + i * 2 * barWidth;
            canvas.drawRect(x, bottom - height * level, x + barWidth, bottom, barPaint);
        }

        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
