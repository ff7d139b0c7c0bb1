package com.bradavel.khmersongs.listeners;

/**
 * Called by the RecyclerView adapters when a card is tapped, with the card's item.
 */
public interface OnRecyclerItemClickListener<T> {
    void onItemClick(T item);
}
