/*
 * Stand-in for PlaylistCore 1.1.x (com.devbrackets.android.playlistcore), which no package registry
 * serves; only the members the app uses are written here.
 */
package com.devbrackets.android.playlistcore.manager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current position in a queue of items, steers the media service with startService
 * commands (PlaylistServiceCore actions), and relays what the service reports (item changes,
 * playback states, progress) to the registered listeners. The last item change, state and progress
 * are kept so a screen can redraw them when it resumes. Listeners are called on the thread the
 * service reports on, the main thread.
 */
public abstract class BasePlaylistManager<I> {
    public static final int INVALID_POSITION = -1;

    private final List<PlaylistListener<I>> playlistListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private int currentPosition = INVALID_POSITION;
    private PlaylistItemChange<I> currentItemChange;
    private PlaylistServiceCore.PlaybackState currentPlaybackState = PlaylistServiceCore.PlaybackState.STOPPED;
    private MediaProgress currentProgress;

    protected abstract Application getApplication();

    protected abstract Class<? extends Service> getMediaServiceClass();

    public abstract int getItemCount();

    /**
     * The item at position, or null when there is none.
     */
    public abstract I getItem(int position);

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public I getCurrentItem() {
        return getItem(currentPosition);
    }

    public boolean isNextAvailable() {
        return currentPosition + 1 < getItemCount();
    }

    public boolean isPreviousAvailable() {
        return currentPosition > 0;
    }

    /**
     * Has the service play the current item, starting at seekPosition milliseconds.
     */
    public void play(long seekPosition, boolean startPaused) {
        Intent intent = buildServiceIntent(PlaylistServiceCore.ACTION_START);
        intent.putExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, seekPosition);
        intent.putExtra(PlaylistServiceCore.EXTRA_START_PAUSED, startPaused);
        getApplication().startService(intent);
    }

    public void invokePausePlay() {
        getApplication().startService(buildServiceIntent(PlaylistServiceCore.ACTION_PLAY_PAUSE));
    }

    public void invokeNext() {
        getApplication().startService(buildServiceIntent(PlaylistServiceCore.ACTION_NEXT));
    }

    public void invokePrevious() {
        getApplication().startService(buildServiceIntent(PlaylistServiceCore.ACTION_PREVIOUS));
    }

    public void invokeShuffle() {
        getApplication().startService(buildServiceIntent(PlaylistServiceCore.ACTION_SHUFFLE));
    }

    public void invokeSeekStarted() {
        getApplication().startService(buildServiceIntent(PlaylistServiceCore.ACTION_SEEK_STARTED));
    }

    public void invokeSeekEnded(long seekPosition) {
        Intent intent = buildServiceIntent(PlaylistServiceCore.ACTION_SEEK_ENDED);
        intent.putExtra(PlaylistServiceCore.EXTRA_SEEK_POSITION, seekPosition);
        getApplication().startService(intent);
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Null until the service has reported an item.
     */
    public PlaylistItemChange<I> getCurrentItemChange() {
        return currentItemChange;
    }

    public PlaylistServiceCore.PlaybackState getCurrentPlaybackState() {
        return currentPlaybackState;
    }

    /**
     * Null until the service has reported progress.
     */
    public MediaProgress getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Called by the service when it moves to another item. Every listener is told (a copy of the
     * list is walked, so a listener may unregister itself meanwhile); the return values are not
     * used.
     */
    public boolean onPlaylistItemChanged(I currentItem, boolean hasNext, boolean hasPrevious) {
        currentItemChange = new PlaylistItemChange<>(currentItem, hasNext, hasPrevious);
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaylistItemChanged(currentItem, hasNext, hasPrevious);
        }
        return true;
    }

    /**
     * Called by the service on every change of its playback state.
     */
    public boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState) {
        currentPlaybackState = playbackState;
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaybackStateChanged(playbackState);
        }
        return true;
    }

    /**
     * Called by the service on every progress tick.
     */
    public boolean onProgressUpdated(MediaProgress mediaProgress) {
        currentProgress = mediaProgress;
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            listener.onProgressUpdated(mediaProgress);
        }
        return true;
    }

    private Intent buildServiceIntent(String action) {
        Intent intent = new Intent(getApplication(), getMediaServiceClass());
        intent.setAction(action);
        return intent;
    }
}
