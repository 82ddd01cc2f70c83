/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves in
 * the form this app calls (2.x moved its packages): only the members the app calls, written from its
 * callers.
 */
package com.scwang.smartrefresh.layout.api;

/** The layout as its listeners see it: they end the refresh or the load they were called for. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    /** With true, the footer says that there is nothing more and load-more is no longer called. */
    RefreshLayout setNoMoreData(boolean noMoreData);
}
