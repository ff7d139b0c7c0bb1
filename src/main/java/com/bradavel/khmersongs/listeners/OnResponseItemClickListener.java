package com.bradavel.khmersongs.listeners;

/**
 * Reports a tapped row of the playing list with its item and position; a single method, so a
 * lambda can implement it.
 */
public interface OnResponseItemClickListener {
    void onItemClick(Object data, int position);
}
