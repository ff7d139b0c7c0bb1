package com.bradavel.khmersongs.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.manager.PlaylistManager;
import com.bradavel.khmersongs.model.MediaData;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the PlaylistManager's current item (a stream URL, a radio stream or a downloaded file's
 * path) with MediaPlayer. The manager sends it the PlaylistServiceCore commands through
 * startService; it reports item changes, playback states and a progress tick about every second
 * back to the manager. At the end of an item: repeat-one plays it again, otherwise the next item
 * plays (in shuffle order when shuffle is on); after the last one, repeat-all starts over, else
 * playback stops. The static flags are set by the player screen; audioSessionId is the current
 * player's session, for the equaliser.
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = "MediaService";
    private static final long PROGRESS_INTERVAL = 1000;

    public static int audioSessionId;
    public static boolean shuffle;
    /**
     * Set by the player screen when it turns shuffle on; the shuffle command then deals a new order
     * and clears it.
     */
    public static boolean shuffle_clicked;
    public static boolean repeatPlaylist;
    public static boolean repeatPlaylistOne;

    private PlaylistManager mPlaylistManager;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private long mSeekOnPrepared;
    private boolean mStartPaused;
    /**
     * True while a seek paused the playing item; it plays on once the seek completes.
     */
    private boolean mPausedForSeek;
    private int mBufferPercent;
    /**
     * Positions still to play while shuffle is on, in play order; the current item is never in it.
     */
    private final List<Integer> mShuffleOrder = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPlaylistManager = App.getPlaylistManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (PlaylistServiceCore.ACTION_START.equals(action)) {
            // A new pick starts a new shuffle order.
            if (shuffle) {
                dealShuffleOrder();
            }
            playCurrentItem(intent.getLongExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, 0),
                    intent.getBooleanExtra(PlaylistServiceCore.EXTRA_START_PAUSED, false));
        } else if (PlaylistServiceCore.ACTION_PLAY_PAUSE.equals(action)) {
            playPause();
        } else if (PlaylistServiceCore.ACTION_NEXT.equals(action)) {
            if (moveToNext()) {
                playCurrentItem(0, false);
            }
        } else if (PlaylistServiceCore.ACTION_PREVIOUS.equals(action)) {
            if (mPlaylistManager.isPreviousAvailable()) {
                mPlaylistManager.setCurrentPosition(mPlaylistManager.getCurrentPosition() - 1);
                playCurrentItem(0, false);
            }
        } else if (PlaylistServiceCore.ACTION_SHUFFLE.equals(action)) {
            if (shuffle_clicked) {
                shuffle_clicked = false;
                dealShuffleOrder();
                if (mMediaPlayer != null) {
                    reportItemChange();
                }
            }
        } else if (PlaylistServiceCore.ACTION_SEEK_STARTED.equals(action)) {
            if (mPrepared && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mPausedForSeek = true;
            }
        } else if (PlaylistServiceCore.ACTION_SEEK_ENDED.equals(action)) {
            seekTo(intent.getLongExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, 0));
        }
        // Commands that found nothing to play leave no idle service behind.
        if (mMediaPlayer == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            releasePlayer();
            mPlaylistManager.onPlaybackStateChanged(PlaybackState.STOPPED);
        }
        super.onDestroy();
    }

    /**
     * Drops any player and prepares a new one for the manager's current item, which then starts
     * at seekPosition milliseconds, or waits paused there when startPaused.
     */
    private void playCurrentItem(long seekPosition, boolean startPaused) {
        releasePlayer();
        MediaData item = mPlaylistManager.getCurrentItem();
        if (item == null) {
            stopPlayback();
            return;
        }
        mShuffleOrder.remove(Integer.valueOf(mPlaylistManager.getCurrentPosition()));
        mSeekOnPrepared = seekPosition;
        mStartPaused = startPaused;
        // Local files are all there at once; streams report their buffering as it grows.
        mBufferPercent = item.getMediaUrl() != null && item.getMediaUrl().startsWith("/") ? 100 : 0;

        reportItemChange();
        mPlaylistManager.onPlaybackStateChanged(PlaybackState.PREPARING);
        // The new item starts at zero, so screens drop the previous item's progress.
        mPlaylistManager.onProgressUpdated(new MediaProgress(seekPosition, mBufferPercent, 0));

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        audioSessionId = mMediaPlayer.getAudioSessionId();
        try {
            mMediaPlayer.setDataSource(item.getMediaUrl());
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play " + item.getMediaUrl() + ": " + e);
            failPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPrepared = true;
        if (mSeekOnPrepared > 0) {
            mediaPlayer.seekTo((int) mSeekOnPrepared);
        }
        if (mStartPaused) {
            mPlaylistManager.onPlaybackStateChanged(PlaybackState.PAUSED);
            reportProgress();
        } else {
            startPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (repeatPlaylistOne) {
            mediaPlayer.seekTo(0);
            startPlayer();
        } else if (moveToNext()) {
            playCurrentItem(0, false);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + ", " + extra);
        failPlayback();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        mBufferPercent = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (mPausedForSeek) {
            mPausedForSeek = false;
            startPlayer();
        } else {
            mPlaylistManager.onPlaybackStateChanged(mediaPlayer.isPlaying() ? PlaybackState.PLAYING : PlaybackState.PAUSED);
            reportProgress();
        }
    }

    /**
     * Before preparation ends, only the start position changes.
     */
    private void seekTo(long position) {
        if (mMediaPlayer == null) {
            return;
        }
        if (!mPrepared) {
            mSeekOnPrepared = position;
            return;
        }
        mPlaylistManager.onPlaybackStateChanged(PlaybackState.SEEKING);
        mMediaPlayer.seekTo((int) position);
    }

    /**
     * With nothing loaded (after a stop) the current item plays again from its start.
     */
    private void playPause() {
        if (mMediaPlayer == null) {
            playCurrentItem(0, false);
        } else if (!mPrepared) {
            mStartPaused = !mStartPaused;
        } else if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mProgressTick);
            mPlaylistManager.onPlaybackStateChanged(PlaybackState.PAUSED);
            reportProgress();
        } else {
            startPlayer();
        }
    }

    private void startPlayer() {
        mMediaPlayer.start();
        mPlaylistManager.onPlaybackStateChanged(PlaybackState.PLAYING);
        mHandler.removeCallbacks(mProgressTick);
        mHandler.post(mProgressTick);
    }

    /**
     * Moves the manager to the item that follows, if any: the next in shuffle order, or in list
     * order; past the end, the first again when repeat-all is on.
     */
    private boolean moveToNext() {
        if (shuffle) {
            if (mShuffleOrder.isEmpty() && repeatPlaylist) {
                dealShuffleOrder();
            }
            if (!mShuffleOrder.isEmpty()) {
                mPlaylistManager.setCurrentPosition(mShuffleOrder.remove(0));
                return true;
            }
        } else if (mPlaylistManager.isNextAvailable()) {
            mPlaylistManager.setCurrentPosition(mPlaylistManager.getCurrentPosition() + 1);
            return true;
        }
        if (repeatPlaylist && mPlaylistManager.getItemCount() > 0) {
            mPlaylistManager.setCurrentPosition(0);
            return true;
        }
        return false;
    }

    /**
     * Every position but the current one, in random order.
     */
    private void dealShuffleOrder() {
        mShuffleOrder.clear();
        for (int position = 0; position < mPlaylistManager.getItemCount(); position++) {
            if (position != mPlaylistManager.getCurrentPosition()) {
                mShuffleOrder.add(position);
            }
        }
        Collections.shuffle(mShuffleOrder);
    }

    private void reportItemChange() {
        boolean hasNext = repeatPlaylist
                || (shuffle ? !mShuffleOrder.isEmpty() : mPlaylistManager.isNextAvailable());
        mPlaylistManager.onPlaylistItemChanged(mPlaylistManager.getCurrentItem(), hasNext,
                mPlaylistManager.isPreviousAvailable());
    }

    private void reportProgress() {
        if (mPrepared) {
            mPlaylistManager.onProgressUpdated(new MediaProgress(mMediaPlayer.getCurrentPosition(),
                    mBufferPercent, mMediaPlayer.getDuration()));
        }
    }

    private void failPlayback() {
        mPlaylistManager.onPlaybackStateChanged(PlaybackState.ERROR);
        stopPlayback();
    }

    private void stopPlayback() {
        releasePlayer();
        mPlaylistManager.onPlaybackStateChanged(PlaybackState.STOPPED);
        stopSelf();
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressTick);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPausedForSeek = false;
    }
}
