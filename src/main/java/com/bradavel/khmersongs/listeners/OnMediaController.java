package com.bradavel.khmersongs.listeners;

/**
 * Implemented by a host that plays the media a child screen picks, e.g. a tapped TV channel.
 */
public interface OnMediaController<T> {
    void loadVideo(T media);
}
