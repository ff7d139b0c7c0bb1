/*
 * Stand-in for PlaylistCore 1.1.x (com.devbrackets.android.playlistcore), which no package registry
 * serves; only the members the app uses are written here.
 */
package com.devbrackets.android.playlistcore.manager;

import java.util.List;

/**
 * A playlist manager whose queue is a List. The list is kept as given, not copied.
 */
public abstract class ListPlaylistManager<I> extends BasePlaylistManager<I> {
    private List<I> items;

    /**
     * Loads the queue and the current position without starting playback.
     */
    public void setParameters(List<I> items, int startPosition) {
        this.items = items;
        setCurrentPosition(startPosition);
    }

    /**
     * Loads the queue and plays the item at startPosition from playbackPosition milliseconds.
     */
    public void play(List<I> items, int startPosition, int playbackPosition, boolean startPaused) {
        setParameters(items, startPosition);
        play(playbackPosition, startPaused);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public I getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
