/*
 * Stand-in for PlaylistCore 1.1.x (com.devbrackets.android.playlistcore), which no package registry
 * serves; only the members the app uses are written here.
 */
package com.devbrackets.android.playlistcore.event;

/**
 * The last item change the manager saw, kept so a screen can redraw it when it resumes.
 */
public class PlaylistItemChange<T> {
    private final T currentItem;
    private final boolean hasNext;
    private final boolean hasPrevious;

    public PlaylistItemChange(T currentItem, boolean hasNext, boolean hasPrevious) {
        this.currentItem = currentItem;
        this.hasNext = hasNext;
        this.hasPrevious = hasPrevious;
    }

    public T getCurrentItem() {
        return currentItem;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }
}
