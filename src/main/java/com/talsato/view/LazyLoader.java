package com.talsato.view;

import android.widget.AbsListView;

/**
 * Scroll listener for paged lists: calls loadMore once the last rows come into view. It calls
 * again only after the row count has changed, so one scroll gesture asks for one page.
 */
public abstract class LazyLoader implements AbsListView.OnScrollListener {
    /** loadMore runs when no more than this many rows remain below the visible ones. */
    private static final int THRESHOLD = 5;
    private int lastTotal = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && totalItemCount != lastTotal
                && firstVisibleItem + visibleItemCount >= totalItemCount - THRESHOLD) {
            lastTotal = totalItemCount;
            loadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public abstract void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
