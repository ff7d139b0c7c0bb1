/*
 * Plays a MediaObject's link in an aspect-ratio video view with an on-screen VideoViewController.
 * The controller drives playback through the MediaPlayerControlListener methods here, which act on
 * the video view and report seek, resume, pause and full-screen changes to the parent's
 * OnPlayerListener, while doSeek, doResume and doPause act without reporting. setupPlayer shows
 * the thumbnail and loading indicator and starts loading; onPrepared hides the indicator, starts
 * playback and tells the controller whether the item is live. The position survives stop and start
 * through mCurrentPosition and instance state, and onDestroy stops playback.
 */
package com.bradavel.khmersongs.ui.fragment.media;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.customize.VideoViewController;
import com.bradavel.khmersongs.databinding.FragmentPlayerBinding;
import com.bradavel.khmersongs.fragment.BaseFragment;
import com.bradavel.khmersongs.model.MediaObject;
import com.bradavel.khmersongs.widget.AspectRatioVideoView;

public class PlayerFragment extends BaseFragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, VideoViewController.MediaPlayerControlListener {

    private static final String TAG = "PlayerFragment";

    private static final int VIDEO = 0;
    private static final int AUDIO = 1;

    /**
     * Bundle key for the position written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private static final String CURRENT_POSITION = "currentPosition";

    /**
     * Only VIDEO hides the thumbnail once prepared; any other type keeps it over the player.
     */
    private int mMediaType = VIDEO;

    private AspectRatioVideoView mVideoView;
    private MediaObject mMediaObject;
    private int mCurrentPosition;
    private boolean mIsFullscreen = false;
    /**
     * True from setupPlayer until onPrepared and after onCompletion; start and onPrepared clear
     * it.
     */
    private boolean mIsComplete;
    private OnPlayerListener mOnPlayerListener;
    private FragmentPlayerBinding mBinding;
    private VideoViewController controller;
    @DrawableRes
    private int defaultThumbnail = R.drawable.ic_thumb_video;

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Controller-driven seek, reported to the parent listener; nothing happens once the video view
     * has been released.
     */
    @Override
    public void seekTo(int position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
            if(mOnPlayerListener != null){
                mOnPlayerListener.seekTo(position);
            }
        }
    }

    /**
     * Mini mode hides the controller entirely; before onViewCreated builds it, nothing happens.
     */
    public void setIsMini(boolean isMini) {
        if(controller != null) {
            controller.setVisibility(isMini ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Starting clears the completion flag, so isComplete reports false until the next completion.
     */
    @Override
    public void start() {
        if (mVideoView != null) {
            mVideoView.start();
            mIsComplete = false;
            if(mOnPlayerListener != null){
                mOnPlayerListener.resume();
            }
        }
    }

    @Override
    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
            if(mOnPlayerListener != null){
                mOnPlayerListener.pause();
            }
        }
    }

    @Override
    public void option() {

    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
    }

    /**
     * doSeek, doResume and doPause do not notify mOnPlayerListener, so calls coming from the
     * parent are not reported back to it; doSeek also starts playback after seeking.
     */
    public void doSeek(int position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }

    public void doResume() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void doPause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullscreen;
    }

    /**
     * Full screen turns the screen to landscape and back; a parent listener is told the new state.
     */
    @Override
    public void toggleFullScreen() {
        mIsFullscreen = !mIsFullscreen;
        getActivity().setRequestedOrientation(mIsFullscreen
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if(mOnPlayerListener != null){
            mOnPlayerListener.toggleFullScreen(mIsFullscreen);
        }
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null ? mVideoView.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        return mVideoView != null ? mVideoView.getBufferPercentage() : 0;
    }

    /**
     * Called from onCreate with the parent fragment; a null parent casts to a null listener, so
     * every report is skipped. The framework also calls this when a child fragment attaches here,
     * and that child then becomes the listener, or a ClassCastException is thrown if it does not
     * implement OnPlayerListener.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {

        try {
            mOnPlayerListener = (OnPlayerListener) childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString() + " must implement OnMediaController");
        }

    }

    public interface OnPlayerListener {
        void seekTo(int position);
        void resume();
        void pause();
        void toggleFullScreen(boolean isFullscreen);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mIsComplete = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onAttachFragment(getParentFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_player, container, false);

        return mBinding.getRoot();
    }

    @Override
    public void onDestroy() {

        resetPlayer();
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The loading indicator shown by setupPlayer is hidden once the media is ready.
        mBinding.loading.setVisibility(View.GONE);
        if(mMediaType == VIDEO) {
            mBinding.videoThumbnail.setVisibility(View.GONE);
        } else {
            mBinding.videoThumbnail.setVisibility(View.VISIBLE);
        }
        mediaPlayer.start();
        // setupPlayer hides the seek bar while loading; only a live stream, which has no duration,
        // keeps it hidden.
        controller.setIsLive(mediaPlayer.getDuration() <= 0);
        mIsComplete = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current position, or 0 when the video view is gone, for
        // onRestoreInstanceState.
        outState.putInt(CURRENT_POSITION, getCurrentPosition());
    }

    /**
     * mCurrentPosition above zero means a position was recorded by onStop, setupPlayer or restored
     * state, so the view is resumed at that position instead of left idle.
     */
    @Override
    public void onStart() {
        super.onStart();
        if ((mCurrentPosition > 0) && (mVideoView != null)) {
            mVideoView.resume();
            mVideoView.seekTo(mCurrentPosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recorded before pausing so onStart can seek back to it.
        mCurrentPosition = getCurrentPosition();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the saved position before the video view is wired up, ready for onStart.
        onRestoreInstanceState(savedInstanceState);

        mVideoView = mBinding.videoView;
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        // The controller is built over the player container with this fragment as its control
        // listener.
        controller = new VideoViewController.Builder(getContext(), this)
                .withVideoSurfaceView(mVideoView)
                .pauseIcon(R.drawable.ic_media_pause_light)
                .playIcon(R.drawable.ic_media_play_light)
                .shrinkIcon(R.drawable.ic_fullscreen_exit_light)
                .stretchIcon(R.drawable.ic_fullscreen)
                .build(mBinding.playerContainer);
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(controller != null) {
                    controller.toggleControllerView();
                }
                // Returning false leaves the touch unconsumed after the controller is shown or
                // hidden.
                return false;
            }
        });
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION, 0);
        }
    }

    /**
     * Must run after onViewCreated: with a null binding or video view the exception is caught and
     * printed and nothing loads. The item's getCurrentDuration becomes the position onStart
     * resumes at.
     */
    public void setupPlayer(MediaObject mediaObject) {
        try {
            mMediaObject = mediaObject;
            mCurrentPosition = mMediaObject.getCurrentDuration();
            if(mBinding.videoThumbnail != null) {
                mBinding.videoThumbnail.setVisibility(View.VISIBLE);
                if(controller != null) {
                    controller.setIsLive(true);
                }
                // An empty or null thumbnail URL falls back to defaultThumbnail.
                if(TextUtils.isEmpty(mediaObject.getThumbnail())) {
                    Glide.with(getContext()).load(defaultThumbnail).into(mBinding.videoThumbnail);
                } else {
                    Glide.with(getContext()).load(mediaObject.getThumbnail()).into(mBinding.videoThumbnail);
                }
                mMediaType = VIDEO;
                mIsComplete = true;
                mBinding.loading.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(Uri.parse(mediaObject.getLink()));
                mVideoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping and dropping the view makes every null-guarded method afterwards a no-op that
     * returns 0 or false.
     */
    private void resetPlayer() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }


    /**
     * Takes effect from the next setupPlayer call whose item has no thumbnail URL.
     */
    public void setDefaultThumbnail(@DrawableRes int defaultThumbnail) {
        this.defaultThumbnail = defaultThumbnail;
    }
}
