package com.bradavel.khmersongs.listeners;

/**
 * Called by the list adapters when a row's own button (the overflow icon) is tapped, with the
 * row's item.
 */
public interface OnCustomItemClickListener<T> {
    void onItemClick(T item);
}
