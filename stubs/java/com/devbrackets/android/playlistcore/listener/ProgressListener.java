/*
 * Stand-in for PlaylistCore 1.1.x (com.devbrackets.android.playlistcore), which no package registry
 * serves; only the members the app uses are written here.
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.event.MediaProgress;

/**
 * Told by the playlist manager on every progress tick of the playing item.
 */
public interface ProgressListener {
    boolean onProgressUpdated(MediaProgress mediaProgress);
}
