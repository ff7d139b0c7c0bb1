/*
 * Stand-in for PlaylistCore 1.1.x (com.devbrackets.android.playlistcore), which no package registry
 * serves; only the members the app uses are written here.
 */
package com.devbrackets.android.playlistcore.service;

/**
 * The contract between the playlist manager and the media service: the playback states the service
 * reports, and the intent actions and extras the manager sends it with startService.
 */
public final class PlaylistServiceCore {
    public enum PlaybackState {
        RETRIEVING, PREPARING, SEEKING, PLAYING, PAUSED, STOPPED, ERROR
    }

    /**
     * Play the manager's current item from EXTRA_SEEK_POSITION, paused if EXTRA_START_PAUSED.
     */
    public static final String ACTION_START = "playlistcore.action.START";
    public static final String ACTION_PLAY_PAUSE = "playlistcore.action.PLAY_PAUSE";
    public static final String ACTION_NEXT = "playlistcore.action.NEXT";
    public static final String ACTION_PREVIOUS = "playlistcore.action.PREVIOUS";
    public static final String ACTION_SHUFFLE = "playlistcore.action.SHUFFLE";
    public static final String ACTION_SEEK_STARTED = "playlistcore.action.SEEK_STARTED";
    /**
     * Seek to EXTRA_SEEK_POSITION.
     */
    public static final String ACTION_SEEK_ENDED = "playlistcore.action.SEEK_ENDED";

    /**
     * long, milliseconds.
     */
    public static final String EXTRA_SEEK_POSITION = "playlistcore.extra.SEEK_POSITION";
    public static final String EXTRA_START_PAUSED = "playlistcore.extra.START_PAUSED";

    private PlaylistServiceCore() {
    }
}
