/*
 * Callback with no arguments, fired when more items should load.
 */
package com.talsato.listeners;

public interface OnLoadMoreListener
{
    void onLoadMore();
}
