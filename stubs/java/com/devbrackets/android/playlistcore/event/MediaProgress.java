/*
 * Stand-in for PlaylistCore 1.1.x (com.devbrackets.android.playlistcore), which no package registry
 * serves; only the members the app uses are written here.
 */
package com.devbrackets.android.playlistcore.event;

/**
 * One progress sample of the playing item: position and duration in milliseconds, and how much of
 * the item is buffered (0..100 percent).
 */
public class MediaProgress {
    private final long position;
    private final int bufferPercent;
    private final long duration;

    public MediaProgress(long position, int bufferPercent, long duration) {
        this.position = position;
        this.bufferPercent = Math.max(0, Math.min(100, bufferPercent));
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The buffered share as 0..1, e.g. 25 percent gives 0.25.
     */
    public float getBufferPercentFloat() {
        return bufferPercent / 100f;
    }
}
