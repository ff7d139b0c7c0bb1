package com.bradavel.khmersongs.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the full width it is given and a height that keeps the video's aspect
 * ratio. The video size is read when the video is prepared; until then it measures like a
 * VideoView.
 */
public class AspectRatioVideoView extends VideoView {
    private int mVideoWidth;
    private int mVideoHeight;

    public AspectRatioVideoView(Context context) {
        super(context);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps the caller's listener so the video size is recorded before it runs.
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoWidth = mediaPlayer.getVideoWidth();
                mVideoHeight = mediaPlayer.getVideoHeight();
                requestLayout();
                if (listener != null) {
                    listener.onPrepared(mediaPlayer);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Example: 360 px wide and a 1280x720 video give 360 x 202.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * mVideoHeight / mVideoWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
