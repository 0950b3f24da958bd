package com.scwang.smartrefresh.layout.listener;

/**
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener (only 2.x is served, in another
 * package).
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
