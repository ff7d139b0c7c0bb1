package com.bradavel.khmersongs.listeners;

import android.widget.AbsListView;

/**
 * Asks for the next page when a ListView is scrolled near its last row. The screen loads page 1
 * itself, so the first request is for page 2; a list that shrinks (cleared for a refresh) starts
 * the count again from page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // Rows left below the visible ones when the next page is requested.
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int FIRST_PAGE = 1;

    private int currentPage = FIRST_PAGE;
    private int previousTotalItemCount = 0;
    // True while a page is awaited; it starts true because page 1 is on its way.
    private boolean loading = true;

    public abstract void taskLoadMore(int page);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = FIRST_PAGE;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // More rows than before means the awaited page has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // A page that adds no rows leaves loading set, so no further page is asked for.
        if (!loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            taskLoadMore(currentPage);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging depends only on the scroll position, not on the scroll state.
    }
}
