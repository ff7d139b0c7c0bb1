package com.bradavel.khmersongs.customize;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavel.khmersongs.R;

import java.util.Locale;

/**
 * Controls laid over a video: play/pause, a seek bar with position and duration, and a full-screen
 * button, all acting through a MediaPlayerControlListener. The control bar (video_controller) is
 * hidden until toggleControllerView shows it; while it is shown the position is read once a
 * second. Live streams hide the seek bar and the times. Built with Builder, which adds the
 * controller to a container over the video.
 */
public class VideoViewController extends FrameLayout {
    private static final int PROGRESS_INTERVAL = 1000;
    /**
     * The seek bar runs from 0 to 1000, so progress 500 is the middle of the video.
     */
    private static final int SEEK_MAX = 1000;

    private final MediaPlayerControlListener mListener;
    private final View mSurfaceView;
    private final int mPauseIcon, mPlayIcon, mShrinkIcon, mStretchIcon;
    private final View mControllerBar;
    private final ImageButton mPlayPause;
    private final ImageButton mFullScreen;
    private final SeekBar mSeekBar;
    private final TextView mCurrentTime;
    private final TextView mEndTime;

    /**
     * Re-posts itself only while the bar is shown, so hiding the bar stops the updates.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mControllerBar.getVisibility() == VISIBLE) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public interface MediaPlayerControlListener {
        boolean isComplete();
        void seekTo(int position);
        void start();
        void pause();
        void option();
        int getDuration();
        int getCurrentPosition();
        boolean isFullScreen();
        void toggleFullScreen();
        boolean isPlaying();
        int getBufferPercentage();
    }

    private VideoViewController(Builder builder) {
        super(builder.mContext);
        mListener = builder.mListener;
        mSurfaceView = builder.mSurfaceView;
        mPauseIcon = builder.mPauseIcon;
        mPlayIcon = builder.mPlayIcon;
        mShrinkIcon = builder.mShrinkIcon;
        mStretchIcon = builder.mStretchIcon;
        LayoutInflater.from(getContext()).inflate(R.layout.video_controller, this, true);
        mControllerBar = findViewById(R.id.video_controller_bar);
        mPlayPause = (ImageButton) findViewById(R.id.video_play_pause);
        mFullScreen = (ImageButton) findViewById(R.id.video_full_screen);
        mSeekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        mCurrentTime = (TextView) findViewById(R.id.video_current_time);
        mEndTime = (TextView) findViewById(R.id.video_end_time);

        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener.isPlaying()) {
                    mListener.pause();
                } else {
                    mListener.start();
                }
                updatePausePlay();
            }
        });
        mFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toggleFullScreen();
                updateFullScreen();
            }
        });
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves seek; the updater's setProgress calls come back here with
                // fromUser false.
                if (fromUser) {
                    int position = (int) ((long) mListener.getDuration() * progress / SEEK_MAX);
                    mListener.seekTo(position);
                    mCurrentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Seeking happens in onProgressChanged.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens in onProgressChanged.
            }
        });
    }

    /**
     * Shows the control bar when hidden (refreshing it at once) and hides it when shown.
     */
    public void toggleControllerView() {
        if (mControllerBar.getVisibility() == VISIBLE) {
            mControllerBar.setVisibility(GONE);
        } else {
            mControllerBar.setVisibility(VISIBLE);
            updateFullScreen();
            removeCallbacks(mProgressUpdater);
            mProgressUpdater.run();
        }
    }

    public void setIsLive(boolean isLive) {
        int visibility = isLive ? GONE : VISIBLE;
        mSeekBar.setVisibility(visibility);
        mCurrentTime.setVisibility(visibility);
        mEndTime.setVisibility(visibility);
    }

    private void updateProgress() {
        int position = mListener.getCurrentPosition();
        int duration = mListener.getDuration();
        if (duration > 0) {
            mSeekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
        }
        mSeekBar.setSecondaryProgress(mListener.getBufferPercentage() * SEEK_MAX / 100);
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
        updatePausePlay();
    }

    /**
     * The button shows the action a tap performs: pause while playing, play otherwise. The video
     * keeps the screen on while it plays.
     */
    private void updatePausePlay() {
        boolean playing = mListener.isPlaying();
        mPlayPause.setImageResource(playing ? mPauseIcon : mPlayIcon);
        if (mSurfaceView != null) {
            mSurfaceView.setKeepScreenOn(playing);
        }
    }

    private void updateFullScreen() {
        mFullScreen.setImageResource(mListener.isFullScreen() ? mShrinkIcon : mStretchIcon);
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on; 83000 gives "01:23".
     */
    private static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static class Builder {
        private final Context mContext;
        private final MediaPlayerControlListener mListener;
        private View mSurfaceView;
        private int mPauseIcon, mPlayIcon, mShrinkIcon, mStretchIcon;

        public Builder(Context context, MediaPlayerControlListener listener) {
            mContext = context;
            mListener = listener;
        }

        /**
         * The view drawing the video (a VideoView or SurfaceView).
         */
        public Builder withVideoSurfaceView(View surfaceView) {
            mSurfaceView = surfaceView;
            return this;
        }

        public Builder pauseIcon(@DrawableRes int pauseIcon) {
            mPauseIcon = pauseIcon;
            return this;
        }

        public Builder playIcon(@DrawableRes int playIcon) {
            mPlayIcon = playIcon;
            return this;
        }

        public Builder shrinkIcon(@DrawableRes int shrinkIcon) {
            mShrinkIcon = shrinkIcon;
            return this;
        }

        public Builder stretchIcon(@DrawableRes int stretchIcon) {
            mStretchIcon = stretchIcon;
            return this;
        }

        /**
         * Adds the controller to container, filling it, so the bar lies over the video at its
         * bottom edge.
         */
        public VideoViewController build(ViewGroup container) {
            VideoViewController controller = new VideoViewController(this);
            container.addView(controller, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return controller;
        }
    }
}
